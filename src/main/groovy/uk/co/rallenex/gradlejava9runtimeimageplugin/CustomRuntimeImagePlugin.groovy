/*
 * Registers a Gradle plugin that applies the java and application plugins, adds an empty
 * moduleName extra property, and creates two tasks in the runtimeimage group: link, which runs
 * after jar, and launch, which runs after link.
 */
package uk.co.rallenex.gradlejava9runtimeimageplugin

import org.gradle.api.Plugin
import org.gradle.api.Project

class CustomRuntimeImagePlugin implements Plugin<Project> {

    final String groupName = 'runtimeimage'

    void apply(Project project) {
        project.apply plugin: 'java'
        project.apply plugin: 'application'

        project.logger.info 'Creating moduleName extension'
        project.ext.moduleName = ''
        project.task('link', type: LinkTask) {
            description = 'Create a launch-able custom runtime image.'
            group = groupName
            dependsOn 'jar'

            // Output goes under the build directory; launch later finds the scripts here through
            // project.link.outputDir.
            outputDir = new File(project.getBuildDir().path + '/runtimeimage')

            moduleSources = project.files()
            moduleSourcesSetByUser = false
        }

        project.task('launch', type: LaunchTask) {
            description = 'Launch the linked project using the custom runtime image.'
            group = groupName
            dependsOn 'link'
        }
    }
}
