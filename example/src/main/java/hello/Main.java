/*
 * Prints the greeting system property to standard output.
 */
package hello;

public class Main {
    public static void main(String[] args) {
        // If the property is unset, getProperty returns null and the line ends with null.
        System.out.println("greeting: " + System.getProperty("greeting"));
    }
}
