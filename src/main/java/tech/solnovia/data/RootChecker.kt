/*
 * Runs three root heuristics: the build tags, whether any listed file path exists, and whether any
 * package from two lists is installed. It reports which checks passed and which failed as one
 * string. checkDevice runs every heuristic fresh on each call, with no caching. Each heuristic
 * stops at its first match, so the cost depends on how early a hit occurs.
 */
package tech.solnovia.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.michaelrocks.paranoid.a
import java.io.File

public class RootChecker (val context: Context) {

    /**
     * The root app list is scanned before the cloaking list. The first installed package from
     * either list returns true.
     */
    private fun hasRootApps(context: Context): Boolean{
        knownRootAppsPackages.forEach {
            if (isPackageInstalled(it, context)) {
                return true
            }
        }
        knownRootCloakingPackages.forEach {
            if (isPackageInstalled(it, context)) {
                return true
            }
        }
        return false
    }

    /**
     * Only existence is tested, so a listed path counts even if it is unreadable or empty.
     */
    private fun hasRootPaths(): Boolean{
        rootPaths.forEach{ path ->
            val file = File(path)
            if (file.exists()) return true
        }
        return false
    }

    private fun hasRootTags(): Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS can be null, and null is treated as no match.
        return if (buildTags != null) {
            buildTags.contains(a.a(8512993043464740119L))
        } else {
            false
        }
    }

    private fun isPackageInstalled(packagename: String, context: Context): Boolean {
        val pm: PackageManager = context.getPackageManager()
        // Only NameNotFoundException is taken as "not installed". Any other exception from the
        // package manager propagates to checkDevice.
        return try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Each check's label goes into exactly one list. For example, if only the path check fails,
     * the result is the tags and apps labels joined by the separator, then ";", then the paths
     * label. When every check passes the string ends with ";", and when every check fails it
     * begins with ";".
     */
    public fun checkDevice(): String {
        val failedList = ArrayList<String>()
        val passedList = ArrayList<String>()
        (if (hasRootTags()) failedList else passedList).add(a.a(8512992991925132567L))
        (if (hasRootPaths()) failedList else passedList).add(a.a(8512992970450296087L))
        (if (hasRootApps(context)) failedList else passedList).add(a.a(8512993082119445783L))

        // passed checks first, failed checks after the ';'
        return passedList.joinToString(a.a(8512993060644609303L)) + ";" +
            failedList.joinToString(a.a(8512993052054674711L))
    }

    public companion object {
        /**
         * These are scanned by hasRootApps before knownRootCloakingPackages. They are public, so
         * other code can read the same lists.
         */
        val knownRootAppsPackages = arrayOf(
            a.a(8512993176608726295L),
            a.a(8512993348407418135L),
            a.a(8512993494436306199L),
            a.a(8512993541680946455L),
            a.a(8512993700594736407L),
            a.a(8512993730659507479L),
            a.a(8512993799378984215L),
            a.a(8512993984062577943L),
            a.a(8512994027012250903L),
            a.a(8512996299049950487L),
            a.a(8512996453668773143L),
            a.a(8512996488028511511L)
        )

        val knownRootCloakingPackages = arrayOf(
            a.a(8512996659827203351L),
            a.a(8512996689891974423L),
            a.a(8512996840215829783L),
            a.a(8512996973359815959L),
            a.a(8512997158043409687L),
            a.a(8512997162338376983L),
            a.a(8512997334137068823L),
            a.a(8512995281142701335L),
            a.a(8512995435761523991L)
        )

        /**
         * These are checked in order by hasRootPaths with File.exists, and the first existing one
         * stops the scan.
         */
        val rootPaths = arrayOf(
            a.a(8512995483006164247L),
            a.a(8512995646214921495L),
            a.a(8512995607560215831L),
            a.a(8512995680574659863L),
            a.a(8512995749294136599L),
            a.a(8512995800833744151L),
            a.a(8512995856668318999L),
            a.a(8512996049941847319L),
            a.a(8512996084301585687L),
            a.a(8512996157316029719L)
        )
    }
}
