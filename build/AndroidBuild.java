// Build helper run by the pom (java build/AndroidBuild.java <basedir> <buildDir>); JDK only.
// 1. makes the kotlin-android-extensions compiler plugin loadable by the unshaded compiler;
// 2. unpacks the AARs: classes (android.support names mapped to AndroidX), res (made readable by aapt v1), packages;
// 3. runs aapt: R classes for the app and every AAR package, and the resource APK;
// 4. writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String APP_PACKAGE = "com.cyveto.baonovel";
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final String[][] SUPPORT_TO_ANDROIDX = {
        {"android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"},
        {"android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"},
        {"android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"},
        {"android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"},
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/widget/ListViewCompat", "androidx/core/widget/ListViewCompat"},
        {"android/support/v4/widget/SwipeRefreshLayout", "androidx/swiperefreshlayout/widget/SwipeRefreshLayout"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), build = Paths.get(args[1]);
        unshade(build.resolve("kae/kotlin-android-extensions.jar"), build.resolve("kae/kotlin-android-extensions-unshaded.jar"));
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        File[] aars = build.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) unpackAar(aar, build, packages, resDirs);
        runAapt(base, build, packages, resDirs);
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void unshade(Path in, Path out) throws IOException {
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
        String[][] map = {{"org/jetbrains/kotlin/com/intellij/", "com/intellij/"}};
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(e.getName().endsWith(".class") ? remapClass(data, map) : data);
            }
        }
    }

    static void unpackAar(File aar, Path build, List<String> packages, List<Path> resDirs) throws IOException {
        String name = aar.getName().replaceAll("\\.aar$", "");
        Path dir = build.resolve("aar-res/" + name);
        Path stamp = dir.resolve("package.txt");
        if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar.toPath())) < 0) {
            String pkg = "";
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        byte[] jar = zip.getInputStream(e).readAllBytes();
                        extractClasses(jar, build.resolve("classes"), build.resolve("aar-classes"));
                    } else if (n.startsWith("res/")) {
                        Path to = dir.resolve(n);
                        Files.createDirectories(to.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = fixXml(n, new String(data, "UTF-8")).getBytes("UTF-8");
                        Files.write(to, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            Files.createDirectories(dir);
            Files.writeString(stamp, pkg);
        }
        String pkg = Files.readString(stamp).trim();
        if (Files.isDirectory(dir.resolve("res"))) {
            resDirs.add(dir.resolve("res"));
            if (!pkg.isEmpty() && !packages.contains(pkg)) packages.add(pkg);
        }
    }

    static void extractClasses(byte[] jar, Path... outs) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
                byte[] data = remapClass(zin.readAllBytes(), SUPPORT_TO_ANDROIDX);
                for (Path out : outs) {
                    Path to = out.resolve(e.getName());
                    Files.createDirectories(to.getParent());
                    Files.write(to, data);
                }
            }
        }
    }

    static String fixXml(String path, String xml) {
        if (path.startsWith("res/values")) {
            xml = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
            xml = xml.replaceAll("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
            xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]*\")", "<attr $1");
        } else {
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /** Rewrites the CONSTANT_Utf8 entries of a class file's constant pool. */
    static byte[] remapClass(byte[] data, String[][] map) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bout = new ByteArrayOutputStream(data.length + 64);
        DataOutputStream out = new DataOutputStream(bout);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF(), t = s;
                    for (String[] m : map) t = t.replace(m[0], m[1]);
                    changed |= !t.equals(s);
                    out.writeUTF(t);
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        if (!changed) return data;
        out.write(in.readAllBytes());
        return bout.toByteArray();
    }

    static void runAapt(Path base, Path build, List<String> packages, List<Path> resDirs) throws Exception {
        Path rDir = build.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        List<String> extra = new ArrayList<>(packages);
        extra.add("com.bige.lansejd");
        cmd.addAll(List.of("-I", FRAMEWORK_RES, "--extra-packages", String.join(":", extra),
                "-J", rDir.toString(), "-F", build.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }
}
