/*
 * Runs the launcher script that the link task left in its output bin directory, after writing this
 * task's vmOptions into that script. It uses launch.bat on Windows and the launch script
 * elsewhere, and patches either file in place the same way before executing it.
 */
package uk.co.rallenex.gradlejava9runtimeimageplugin

import java.util.regex.Matcher

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class LaunchTask extends DefaultTask {
    @Input
    String vmOptions = ''

    @TaskAction
    void launch() {
        project.exec {
            String os = System.getProperty("os.name").toLowerCase()
            // Any OS name containing win, once lower-cased, counts as Windows.
            if (os.indexOf("win") >= 0) {
                def batFile = new File("${project.link.outputDir.path}/bin/", 'launch.bat')
                // Only the first JLINK_VM_OPTIONS= is changed, and quoteReplacement keeps any $ or
                // backslash in vmOptions literal; each run inserts vmOptions again right after the
                // marker, ahead of whatever is already written there.
                batFile.text = batFile.text.replaceFirst("JLINK_VM_OPTIONS=", Matcher.quoteReplacement("JLINK_VM_OPTIONS=${vmOptions}"))
                logger.info("launch task: Platform detected as: ${os}. executing launch.bat")
                commandLine "${project.link.outputDir.path}/bin/launch.bat"
            } else {
                def bashFile = new File("${project.link.outputDir.path}/bin/", "launch")
                bashFile.text = bashFile.text.replaceFirst("JLINK_VM_OPTIONS=", Matcher.quoteReplacement("JLINK_VM_OPTIONS=${vmOptions}"))
                logger.info("launch task: Platform detected as: ${os}. executing launch bash script")
                commandLine "${project.link.outputDir.path}/bin/launch"
            }
        }
    }
}
