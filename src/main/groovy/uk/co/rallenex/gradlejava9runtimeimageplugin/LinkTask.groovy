/*
 * Builds a Java runtime image by running jlink as a Gradle task. The task action deletes the
 * output directory, then builds a command of the jlink path, module path, root module, output
 * directory and optional launcher, and runs it through project.exec. The module path is either the
 * collection passed to the setter, which also sets a flag, or a default made from the Java home's
 * jmods directory, the compile classpath and the jar task's destination. The Java home is the
 * assigned value, else the gradle.properties entry, else the JAVA_HOME variable.
 */
package uk.co.rallenex.gradlejava9runtimeimageplugin

import org.gradle.api.DefaultTask
import org.gradle.api.InvalidUserDataException
import org.gradle.api.file.FileCollection
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

class LinkTask extends DefaultTask {
    final String defaultModulePath

    @Input
    boolean createLauncher = true

    @OutputDirectory
    File outputDir

    @InputFiles
    FileCollection moduleSources

    @Internal
    boolean moduleSourcesSetByUser = false

    // 'NULL' marks a Java home that was not set by the user
    @Input
    String javaHome = 'NULL'

    String getModuleSourcesPath() {
        if (moduleSourcesSetByUser) {
            //concatenate with the platform's path separator (';' on Windows, ':' elsewhere)
            return moduleSources.join(File.pathSeparator)
        } else {
            if( getJavaHome() == null) throw new InvalidUserDataException("link failed to generate default module sources because Java home was not set by user")
            return "${new File(getJavaHome(), 'jmods')}${File.pathSeparator}"+
                   "${project.files(project.configurations.compileClasspath).asPath}${File.pathSeparator}"+
                   "${project.jar.destinationDirectory.get().asFile.path}"
        }
    }

    void setModuleSources(FileCollection moduleSources) {
        this.moduleSources = moduleSources
        // Setting this flag makes getModuleSourcesPath use this collection instead of the
        // defaults.
        this.moduleSourcesSetByUser = true
    }

    String getJavaHome() {
        // Any assigned value other than the 'NULL' marker is returned without reading
        // gradle.properties.
        if(!javaHome.equals('NULL')) return javaHome
        def props = new Properties()
        def propsFile = project.file('gradle.properties')
        // a project need not have a gradle.properties file
        if (propsFile.exists()) {
            propsFile.withInputStream {
                props.load(it)
            }
        }
        // First check if there is a home java spec in the project
        String tempHome = props.getProperty('org.gradle.java.home')
        // if not default to JAVA_HOME environment variable
        if (tempHome == null) tempHome = System.getenv('JAVA_HOME')
        return tempHome
    }

    @TaskAction
    void link() {
        // jlink stops with an error if the output directory already exists, so the directory is
        // removed first.
        outputDir.deleteDir()


        if( !moduleSourcesSetByUser ) logger.info("link task: moduleSources were not set by user, using defaults: ${getModuleSourcesPath()}")

        project.exec {
            def command = getCommand()
            logger.info("link task: Executing command: $command")
            commandLine command
        }
    }

    String getJlinkPath() {
        String tempHome = getJavaHome()

        if (tempHome != null) {
            return new File(tempHome, 'bin/jlink').path
        } else {
            // With no Java home found, jlink is looked up on the PATH.
            return 'jlink'
        }
    }

    List<String> getCommand() {
        List list = new ArrayList()
        list.add(getJlinkPath())

        list.addAll(['--module-path', getModuleSourcesPath()])
        list.addAll(['--add-modules', project.moduleName])
        list.addAll(['--output', outputDir.path])

        // For moduleName "app" and mainClassName "app.Main" this passes "launch=app/app.Main",
        // which gives the image a bin/launch script.
        if (createLauncher) list.addAll(['--launcher', "launch=${project.moduleName}/${project.mainClassName}"])

        return list
    }

}
