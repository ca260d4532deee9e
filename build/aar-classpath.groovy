// Puts every AAR dependency on the class path (see README): unzips it under target/aar, merges its jars.

import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler

new File(project.properties['r.dir']).mkdirs()   // aapt -J fails if the directory does not exist
def outRoot = new File(project.properties['aar.dir'])
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  def dir = new File(outRoot, "${a.groupId}-${a.artifactId}-${a.version}")
  def jar = new File(dir, 'aar-classes.jar')   // classes.jar + libs/*.jar merged
  if (!jar.exists() || jar.lastModified() < a.file.lastModified()) {
    dir.deleteDir(); dir.mkdirs()
    def seen = [] as Set
    new ZipOutputStream(jar.newOutputStream()).withCloseable { out ->
      new ZipFile(a.file).withCloseable { aar ->
        aar.entries().toList().sort { it.name != 'classes.jar' }.each { e ->   // classes.jar first
          if (e.directory) return
          if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            def tmp = File.createTempFile('aar', '.jar'); tmp.withOutputStream { o -> o << aar.getInputStream(e) }
            new ZipFile(tmp).withCloseable { inner ->
              inner.entries().each { ie ->
                if (!ie.directory && ie.name != 'META-INF/MANIFEST.MF' && seen.add(ie.name)) {
                  out.putNextEntry(new ZipEntry(ie.name)); out << inner.getInputStream(ie); out.closeEntry()
                }
              }
            }
            tmp.delete()
          } else if (e.name == 'R.txt' || e.name == 'AndroidManifest.xml' || e.name.startsWith('res/')) {
            def f = new File(dir, e.name); f.parentFile.mkdirs()
            f.withOutputStream { o -> o << aar.getInputStream(e) }
          }
        }
      }
    }
  }
  a.file = jar
  a.artifactHandler = handler
}

