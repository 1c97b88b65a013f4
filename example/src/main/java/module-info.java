/**
 * Declares module hello, which exports nothing and implicitly requires only java.base.
 */
module hello {
}
