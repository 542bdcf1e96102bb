// Runs in Maven's initialize phase (see pom.xml). Maven resolves AARs but puts none on a class
// path, so each resolved AAR's classes.jar (and libs/*.jar) is unpacked into the class output:
// the test output for test-scope AARs. The app's resources are then linked by Debian's aapt with
// those of the libraries into the resource apk that Robolectric loads, and R is written for the
// app and for every library package that has resources of its own.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def appManifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
def frameworkRes = project.properties['framework.res']

def copyTo = { InputStream input, File file ->
    file.parentFile.mkdirs()
    file.withOutputStream { it << input }
}
def unpackJar = { InputStream input, File out ->
    def jar = new ZipInputStream(input)
    def entry
    while ((entry = jar.nextEntry) != null) {
        if (!entry.directory && !entry.name.startsWith('META-INF/')) {
            copyTo(jar, new File(out, entry.name))
        }
    }
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def unpacked = new File(target, "aar/${aar.groupId}-${aar.artifactId}")
    def zip = new ZipFile(aar.file)
    zip.entries().each { entry ->
        if (entry.directory) {
            return
        }
        if (entry.name == 'classes.jar' || (entry.name.startsWith('libs/') && entry.name.endsWith('.jar'))) {
            unpackJar(zip.getInputStream(entry), aar.scope == 'test' ? testClasses : classes)
        } else if (entry.name.startsWith('res/') || entry.name in ['AndroidManifest.xml', 'R.txt']) {
            copyTo(zip.getInputStream(entry), new File(unpacked, entry.name))
        }
    }
    zip.close()
    // AndroidX resources clash with the support library's in aapt; their classes are enough.
    def symbols = new File(unpacked, 'R.txt')
    if (aar.scope != 'test' && !aar.groupId.startsWith('androidx') && symbols.exists() && symbols.length() > 0
            && new File(unpacked, 'res').directory) {
        resDirs << new File(unpacked, 'res')
        packages << (new File(unpacked, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
def resourceApk = new File(target, 'resources.ap_')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', appManifest.path, '-S', appRes.path]
resDirs.each { command += ['-S', it.path] }
command += ['-I', frameworkRes, '-J', generated.path, '-F', resourceApk.path]
if (packages) {
    command += ['--extra-packages', packages.unique().join(':')]
}
def process = command.execute()
def errors = new StringBuffer()
process.consumeProcessOutput(System.out, errors)
if (process.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n" + errors)
}

// Robolectric reads the manifest, the resource apk and the R package from this file.
def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${appManifest.absolutePath}\n" +
        "android_resource_apk=${resourceApk.absolutePath}\n" +
        "android_custom_package=com.zalmetra.italy\n"
