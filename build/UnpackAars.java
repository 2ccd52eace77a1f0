// Build helper: unpacks the classes.jar of every AAR in a folder into the class output folder,
// since Maven puts no AAR on a class path. Run by the JDK's single-file launcher.
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) continue;
                try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        Path target = out.resolve(e.getName()).normalize();
                        if (!target.startsWith(out) || e.isDirectory() || e.getName().startsWith("META-INF")) continue;
                        Files.createDirectories(target.getParent());
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
