/*
 * Stand-in for Gradle's command line, which is not served here. It evaluates a project's
 * build.gradle with ProjectBuilder, compiles and jars its Java sources into
 * jar.destinationDirectory with the JDK's tools (compileJava and jar don't run under
 * ProjectBuilder), then runs the named tasks' actions in dependency order.
 * Usage: ExampleRunner <project dir> <task>...
 */
package uk.co.rallenex.gradlejava9runtimeimageplugin

import java.util.spi.ToolProvider

import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder

class ExampleRunner {

    static void main(String[] args) {
        run(evaluate(new File(args[0])), args.drop(1) as List)
        // Gradle's services leave threads behind that would keep this JVM alive.
        System.exit(0)
    }

    static Project evaluate(File dir) {
        Project project = ProjectBuilder.builder().withProjectDir(dir.canonicalFile).build()
        project.apply from: 'build.gradle'
        File classes = new File(project.buildDir, 'classes')
        List<String> sources = project.fileTree('src/main/java').include('**/*.java').collect { it.path }
        tool('javac', ['-d', classes.path] + sources)
        File jar = project.jar.archiveFile.get().asFile
        jar.parentFile.mkdirs()
        tool('jar', ['--create', '--file', jar.path, '-C', classes.path, '.'])
        return project
    }

    static void run(Project project, List<String> taskNames) {
        List<Task> ordered = []
        Closure visit
        visit = { Task task ->
            task.taskDependencies.getDependencies(task).each { visit(it) }
            if (task.name in taskNames && !(task in ordered)) ordered << task
        }
        taskNames.each { visit(project.tasks.getByName(it)) }
        ordered.each { Task task ->
            println "> Task :${task.name}"
            task.actions.each { it.execute(task) }
        }
    }

    private static void tool(String name, List<String> args) {
        int code = ToolProvider.findFirst(name).get().run(System.out, System.err, args as String[])
        if (code != 0) throw new GradleException("$name failed with exit code $code")
    }
}
