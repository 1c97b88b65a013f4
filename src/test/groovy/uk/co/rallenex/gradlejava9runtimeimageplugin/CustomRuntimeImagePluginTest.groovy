/*
 * Tests for the runtime-image plugin, each on a fresh project. The first test applies the plugin
 * to an empty ProjectBuilder project and checks its defaults and task wiring. The others copy the
 * example directory into a temporary folder, then compile and jar it through ExampleRunner. They
 * run link or launch and check that the image has an executable bin/launch. The JDK running the
 * tests supplies java.home and its jmods.
 */
package uk.co.rallenex.gradlejava9runtimeimageplugin

import static org.junit.Assert.*

import org.gradle.api.InvalidUserDataException
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CustomRuntimeImagePluginTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder()

    final String jdk = System.getProperty('java.home')

    Project example() {
        File dir = temp.newFolder()
        // build and userHome are left out so output from earlier runs does not leak into the copy.
        new AntBuilder().copy(todir: dir) { fileset(dir: 'example', excludes: 'build/**,userHome/**') }
        ExampleRunner.evaluate(dir)
    }

    @Test
    void applyingAddsJavaApplicationModuleNameAndTasks() {
        Project project = ProjectBuilder.builder().build()
        project.apply plugin: 'uk.co.rallenex.gradlejava9runtimeimageplugin'
        assertTrue(project.plugins.hasPlugin('java') && project.plugins.hasPlugin('application'))
        assertEquals('', project.moduleName)
        assertEquals(['runtimeimage'] * 2, [project.link.group, project.launch.group])
        assertTrue(project.launch.dependsOn.contains('link') && project.link.dependsOn.contains('jar'))
    }

    @Test
    void linkBuildsImageFromDefaultModulePathWithJavaHomeFromGradleProperties() {
        Project project = example()
        project.link.javaHome = 'NULL'
        // Backslashes are doubled because a properties file reads a backslash as an escape, which
        // would corrupt Windows paths.
        project.file('gradle.properties').text = "org.gradle.java.home=${jdk.replace('\\', '\\\\')}"
        ExampleRunner.run(project, ['link'])
        assertTrue(new File(project.link.outputDir, 'bin/launch').canExecute())
    }

    @Test
    void linkBuildsImageFromModuleSourcesSetByUser() {
        Project project = example()
        project.link.moduleSources = project.files(new File(jdk, 'jmods'), project.jar.destinationDirectory)
        ExampleRunner.run(project, ['link'])
        assertTrue(new File(project.link.outputDir, 'bin/launch').canExecute())
    }

    @Test
    void linkWithoutJavaHomeFailsForDefaultModuleSources() {
        Project project = example()
        // Unlike the gradle.properties test, nothing here supplies a JDK location, so link must
        // reject the default module sources.
        project.link.javaHome = 'NULL'
        assertThrows(InvalidUserDataException) { ExampleRunner.run(project, ['link']) }
    }

    @Test
    void launchWritesVmOptionsIntoLauncherAndRunsIt() {
        Project project = example()
        PrintStream out = System.out
        ByteArrayOutputStream captured = new ByteArrayOutputStream()
        // Autoflush pushes each println into the buffer before it is read; the finally restores
        // the real stream even if the run throws.
        System.out = new PrintStream(captured, true)
        try {
            // ExampleRunner orders tasks by their dependencies, so link still runs before launch.
            ExampleRunner.run(project, ['launch', 'link'])
        } finally {
            System.out = out
        }
        assertTrue(new File(project.link.outputDir, 'bin/launch').text.contains('JLINK_VM_OPTIONS=-Dgreeting=hello-from-vmOptions'))
        assertTrue(captured.toString().contains('greeting: hello-from-vmOptions'))
    }
}
