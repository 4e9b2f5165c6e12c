/*
 * Copies every file entry of the jar named by the first argument into the folder named by the
 * second, at the same relative path, leaving out META-INF/. Class files go through ASM, where a
 * ClassRemapper renames the four support-library fragment types to their androidx names while the
 * class is rewritten. Other files are copied unchanged.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * Build step: writes Glide 3's classes into a class folder with its support-library fragment
 * references pointed at the androidx classes (the rewrite Gradle's Jetifier used to do).
 * Usage: java -cp asm.jar:asm-commons.jar GlideRemap.java glide.jar outputDir
 */
public class GlideRemap {
    public static void main(String[] args) throws Exception {
        // Keys are whole internal names written with slashes, and the remapper also rewrites
        // descriptors, so a method taking the support Fragment ends up taking
        // androidx/fragment/app/Fragment.
        SimpleRemapper remapper = new SimpleRemapper(Map.of(
                "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
                "android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity",
                "android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager",
                "android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction"));
        try (ZipFile jar = new ZipFile(args[0])) {
            Enumeration<? extends ZipEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // This leaves out the manifest and any signature files, whose digests would not
                // match the rewritten classes.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 copy frames and max stack as they were read, which is enough because
                    // renaming types changes no code.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                File out = new File(args[1], entry.getName());
                // Nested entries need their folders made first; the parent is never null, since
                // every path starts under the output folder.
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), bytes);
            }
        }
    }
}
