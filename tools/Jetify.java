// Build tool: rewrites the android.support Fragment references of Glide 3 to androidx and unpacks the
// result into the class directory (what Jetifier does in an Android Gradle build).
// usage: java --add-exports ... Jetify.java <glide.jar> <classes dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;
import jdk.internal.org.objectweb.asm.commons.*;

public class Jetify {
    /**
     * Each key is an android.support internal class name (slashes, not dots) and its value the
     * androidx name it becomes.
     */
    static final Map<String, String> MAP = Map.of(
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
            "android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity",
            "android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager",
            "android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction",
            "android/support/annotation/NonNull", "androidx/annotation/NonNull",
            "android/support/annotation/Nullable", "androidx/annotation/Nullable");

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Names outside android/support/ pass through unchanged, so only support types are
                // rewritten.
                if (!name.startsWith("android/support/")) return name;
                String to = MAP.get(name);
                // A support type missing from MAP stops the run rather than leaving an unconverted
                // reference in the output.
                if (to == null) throw new IllegalStateException("no androidx name for " + name);
                return to;
            }
        };
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                // Reads only the current entry, up to its end.
                byte[] bytes = zip.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 copy stack sizes and frames as read rather than recomputing them,
                    // which holds because renaming types changes no stack use.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // The entry path, such as com/x/A.class, is resolved under the class directory.
                Path dest = out.resolve(e.getName());
                Files.createDirectories(dest.getParent());
                Files.write(dest, bytes);
            }
        }
    }
}
