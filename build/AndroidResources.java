/*
 * Prepares Android resources for a JDK-only build. main unpacks every listed AAR and copies its
 * compiled classes into the main or test output. For main AARs only, it also patches their res
 * folders and records each one's package and R.txt. It then runs aapt once over the app's and
 * those libraries' resources, which writes the app's R.java, the symbol table target/R.txt and the
 * packaged resources.ap_. Each library R is generated from that table, so it has to come after
 * aapt, and the properties file pointing at resources.ap_ is written last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (JDK only): unpacks the AAR libraries, compiles the app's and the
 * libraries' resources with Debian's aapt, and writes the R classes and Robolectric's test config.
 *
 * Arguments: basedir, file listing the main AARs, file listing all AARs (test ones too), framework-res.apk
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<Path> mainAars = readList(Paths.get(args[1]));
        List<Path> allAars = readList(Paths.get(args[2]));
        String frameworkRes = args[3];

        Path aarDir = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/r");
        List<String> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new HashMap<>();
        for (Path aar : allAars) {
            // An AAR in both lists is treated as main; one listed only among all AARs is a test
            // dependency whose classes go to test-classes and whose resources are ignored.
            boolean main = mainAars.contains(aar);
            // The folder name is the file name minus a trailing .aar, e.g. foo-1.0.aar unpacks to
            // target/aar/foo-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarDir.resolve(name);
            // Every entry is extracted, so res, R.txt, the manifest and the jars are all on disk
            // for the steps below.
            unzip(Files.newInputStream(aar), out, entry -> true);
            for (Path jar : jarsIn(out)) {
                // Only .class files outside META-INF are copied; a class present in several jars
                // ends up as whichever copy was extracted last.
                unzip(Files.newInputStream(jar), main ? classes : testClasses,
                        entry -> entry.endsWith(".class") && !entry.startsWith("META-INF/"));
            }
            if (!main) {
                continue;
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // Patching works on the extracted copy and must happen before aapt reads it.
                patchResources(res);
                resDirs.add(res.toString());
            }
            Path manifest = out.resolve("AndroidManifest.xml");
            Path rTxt = out.resolve("R.txt");
            // An empty R.txt means the library declares no symbols, so no R is written for it.
            if (Files.exists(manifest) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // The package is the first package attribute found anywhere in the manifest text;
                // a manifest without one gives no library R.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) {
                    libraryRTxt.put(m.group(1), rTxt);
                }
            }
        }

        Files.createDirectories(gen);
        // -f overwrites earlier output, -m puts R.java under package folders in gen, and
        // --auto-add-overlay lets the library folders add resources the app does not define.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Library folders follow the app's src/main/res; aapt gives precedence to the first -S
        // folder that holds a resource, so the app's definitions win.
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        // --output-text-symbols takes a directory and writes R.txt into it, which is the
        // target/R.txt read below.
        aapt.addAll(Arrays.asList("-I", frameworkRes, "-J", gen.toString(),
                "--output-text-symbols", target.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's messages to the build log; the exit code is the only failure
        // check.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> appSymbols = new HashMap<>();
        // Each line has four space-separated fields, e.g. int string app_name 0x7f0b0001, so the
        // key is "string app_name" and the whole line is kept as the value.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            appSymbols.put(parts[1] + " " + parts[2], line);
        }
        for (Map.Entry<String, Path> library : libraryRTxt.entrySet()) {
            writeLibraryR(library.getKey(), library.getValue(), appSymbols, gen);
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n");
    }

    private static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        // Entries are split on the platform path separator (':' on Unix, ';' on Windows); trimming
        // and skipping empty entries turn an empty file into an empty list.
        for (String entry : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty()) {
                list.add(Paths.get(entry));
            }
        }
        return list;
    }

    private static List<Path> jarsIn(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first; the libs jars follow in directory-listing order.
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    private static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> filter) throws IOException {
        // Closing the zip stream also closes the stream passed in.
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directory entries are skipped because each file's parent folders are created as
                // it is written.
                if (entry.isDirectory() || !filter.test(entry.getName())) {
                    continue;
                }
                Path file = dest.resolve(entry.getName()).normalize();
                Files.createDirectories(file.getParent());
                // Copies only up to the end of the current entry; REPLACE_EXISTING lets a rerun
                // overwrite the previous build's files.
                Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the three constructs of newer resource compilers that aapt1 rejects. */
    private static void patchResources(Path res) throws IOException {
        Pattern idTag = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
        // Matches an attr naming an android: attribute with a format before or after the name,
        // e.g. <attr format="color" name="android:textColor"/> becomes <attr
        // name="android:textColor"/>.
        Pattern styleableAttr = Pattern.compile("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                // The folder checked is the file's direct parent, so values-v21 or layout-land
                // also match by prefix.
                String dir = file.getParent().getFileName().toString();
                String text = Files.readString(file, StandardCharsets.UTF_8);
                String patched = text;
                if (dir.startsWith("values")) {
                    // e.g. <id name="toolbar"/> becomes <item type="id" name="toolbar"/>.
                    patched = idTag.matcher(patched).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    patched = styleableAttr.matcher(patched).replaceAll("<attr $1");
                } else if (dir.startsWith("layout")) {
                    // A plain @id/ reference becomes @+id/, which declares the id where it is
                    // used.
                    patched = patched.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are left untouched on disk.
                if (!patched.equals(text)) {
                    Files.writeString(file, patched, StandardCharsets.UTF_8);
                }
            }
        }
    }

    /** Writes a library's R with the app's final ids for each symbol the library's own R.txt lists. */
    private static void writeLibraryR(String pkg, Path rTxt, Map<String, String> appSymbols, Path gen) throws IOException {
        // TreeMap sorts the nested classes by resource type, and LinkedHashSet keeps R.txt order
        // while dropping repeated lines.
        Map<String, Set<String>> byType = new java.util.TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] parts = line.split(" ", 4);
            // Symbols the app's table lacks are left out of the library R.
            String appLine = appSymbols.get(parts[1] + " " + parts[2]);
            if (appLine == null) {
                continue;
            }
            String[] app = appLine.split(" ", 4);
            // For int[] the braces are stripped and put back, e.g. {0x7f010001,0x7f010002} becomes
            // { 0x7f010001,0x7f010002 }; any other value is copied unchanged.
            String value = app[0].equals("int[]") ? "{ " + app[3].replaceAll("[{}]", "").trim() + " }" : app[3];
            // The nested class comes from the library's line, while the Java type, name and value
            // come from the app's line, so the library uses the app's final ids; the fields are
            // not final, so they are not compile-time constants.
            byType.computeIfAbsent(parts[1], k -> new LinkedHashSet<>())
                    .add("        public static " + app[0] + " " + app[2] + " = " + value + ";");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Set<String>> type : byType.entrySet()) {
            java.append("    public static final class ").append(type.getKey()).append(" {\n");
            type.getValue().forEach(l -> java.append(l).append('\n'));
            java.append("    }\n");
        }
        java.append("}\n");
        // e.g. package com.foo.bar is written to gen/com/foo/bar/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.toString());
    }
}
