import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build steps Maven lacks, run by exec:exec as `java AarTool.java STEP --key value ...`. JDK only.
 *
 *  unpack     --aars target/aars.txt --repo ~/.m2/repository --out target/aar --classes target/classes
 *             Unzips each AAR (Maven's resolution order) into out/NNN-group.artifact-version, rewrites its res for
 *             aapt v1, copies classes.jar + libs/*.jar into classes (first copy of a class wins, META-INF/services
 *             concatenated), writes out/libraries.tsv and out/library-manifests.txt.
 *  aapt       --manifest M --res app/res --libs libraries.tsv --framework framework-res.apk --gen target/gen
 *             --apk target/app.ap_ --symbols target/aapt [--mode rtxt|extra-packages] [--check-manifest true]
 *             Runs aapt, which writes the app's R.java (final ids) and app.ap_; then one R.java per library package
 *             holding the symbols of that AAR's R.txt with aapt's ids (symbols aapt no longer has are dropped).
 *  downgrades --tree dependency-tree.txt [--allow g:a,g:a]
 *             Fails when `dependency:tree -Dverbose` shows a version chosen lower than one asked for.
 * Each step skips its work when its inputs are unchanged (stamp file).
 */
public class AarTool {

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        switch (args.length > 0 ? args[0] : "") {
            case "unpack": unpack(o); break;
            case "aapt": aapt(o); break;
            case "downgrades": downgrades(o); break;
            default:
                System.err.println("usage: AarTool unpack|aapt|downgrades --key value ...");
                System.exit(2);
        }
    }

    // ---------------------------------------------------------------- unpack

    static void unpack(Map<String, String> o) throws Exception {
        Path aarsFile = Paths.get(o.get("aars"));
        Path repo = Paths.get(o.get("repo")).toAbsolutePath().normalize();
        Path out = Paths.get(o.get("out"));
        Path classes = Paths.get(o.get("classes"));
        List<Path> aars = new ArrayList<>();
        String cp = new String(Files.readAllBytes(aarsFile), StandardCharsets.UTF_8).trim();
        for (String p : cp.split(File.pathSeparator)) if (!p.isEmpty()) aars.add(Paths.get(p));

        String stampText = aars.stream().map(p -> p + ":" + p.toFile().length()).collect(Collectors.joining("\n"))
                + "\nclasses=" + classes.toAbsolutePath() + "\ntool=" + toolVersion();
        Path stamp = out.resolve(".stamp");
        if (Files.exists(stamp) && Files.exists(classes)
                && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(stampText)) {
            System.out.println("AarTool unpack: " + aars.size() + " AARs up to date");
            return;
        }
        deleteTree(out);
        Files.createDirectories(out);
        Files.createDirectories(classes);

        Set<String> seen = new HashSet<>();
        Map<String, ByteArrayOutputStream> services = new TreeMap<>();
        StringBuilder tsv = new StringBuilder("#package\tdir\thas-res\thas-R.txt\tcoordinate\n");
        StringBuilder manifests = new StringBuilder();
        int n = 0, classCount = 0;
        for (Path aar : aars) {
            Path rel = repo.relativize(aar.toAbsolutePath().normalize());
            int c = rel.getNameCount();
            String version = rel.getName(c - 2).toString(), artifact = rel.getName(c - 3).toString();
            String group = rel.subpath(0, c - 3).toString().replace(File.separatorChar, '.');
            String coord = group + ":" + artifact + ":" + version;
            Path dir = out.resolve(String.format("%03d-%s.%s-%s", n++, group, artifact, version));
            unzip(aar, dir);
            Path res = dir.resolve("res");
            boolean hasRes = Files.isDirectory(res) && hasFiles(res);
            if (hasRes) rewriteRes(res);
            String manifest = Files.exists(dir.resolve("AndroidManifest.xml"))
                    ? new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8) : "";
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            String pkg = pm.find() ? pm.group(1) : "-";
            tsv.append(pkg).append('\t').append(dir.toAbsolutePath()).append('\t').append(hasRes).append('\t')
                    .append(Files.exists(dir.resolve("R.txt"))).append('\t').append(coord).append('\n');
            manifests.append(manifestSummary(coord, manifest));

            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            for (Path jar : jars) classCount += extractClasses(jar, classes, seen, services);
        }
        for (Map.Entry<String, ByteArrayOutputStream> e : services.entrySet()) {
            Path f = classes.resolve(e.getKey());
            Files.createDirectories(f.getParent());
            Files.write(f, e.getValue().toByteArray());
        }
        Files.write(out.resolve("libraries.tsv"), tsv.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(out.resolve("library-manifests.txt"), manifests.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(stamp, stampText.getBytes(StandardCharsets.UTF_8));
        System.out.println("AarTool unpack: " + aars.size() + " AARs, " + classCount + " classes -> " + classes);
    }

    static int extractClasses(Path jar, Path classes, Set<String> seen, Map<String, ByteArrayOutputStream> services)
            throws IOException {
        int count = 0;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
                        || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                byte[] data = zin.readAllBytes();
                if (name.startsWith("META-INF/services/")) {
                    ByteArrayOutputStream b = services.computeIfAbsent(name, k -> new ByteArrayOutputStream());
                    b.write(data);
                    if (data.length > 0 && data[data.length - 1] != '\n') b.write('\n');
                    continue;
                }
                if (!seen.add(name)) continue;
                Path f = classes.resolve(name);
                Files.createDirectories(f.getParent());
                Files.write(f, data);
                if (name.endsWith(".class")) count++;
            }
        }
        return count;
    }

    static String manifestSummary(String coord, String manifest) {
        StringBuilder b = new StringBuilder();
        Matcher m = Pattern.compile("<(provider|service|receiver|activity|meta-data|uses-permission|permission)\\b[^>]*?"
                + "android:name=\"([^\"]+)\"", Pattern.DOTALL).matcher(manifest);
        while (m.find()) b.append(coord).append('\t').append(m.group(1)).append('\t').append(m.group(2)).append('\n');
        return b.toString();
    }

    /** The three rewrites aapt v1 needs; aapt2 reads the originals with the same meaning. */
    static void rewriteRes(Path res) throws IOException {
        Pattern idTag = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
        Pattern styleable = Pattern.compile("(<declare-styleable\\b.*?</declare-styleable>)", Pattern.DOTALL);
        Pattern androidAttr = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*/>");
        Pattern idRef = Pattern.compile("\"@id/");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString();
                String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8), orig = text;
                if (dir.startsWith("values")) {
                    text = idTag.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    Matcher m = styleable.matcher(text);
                    StringBuffer sb = new StringBuffer();
                    while (m.find())
                        m.appendReplacement(sb, Matcher.quoteReplacement(androidAttr.matcher(m.group(1))
                                .replaceAll(r -> Matcher.quoteReplacement(r.group().replaceAll("\\s+format=\"[^\"]*\"", "")))));
                    m.appendTail(sb);
                    text = sb.toString();
                } else if (dir.startsWith("layout")) {
                    text = idRef.matcher(text).replaceAll("\"@+id/");
                }
                if (!text.equals(orig)) Files.write(f, text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- aapt

    static void aapt(Map<String, String> o) throws Exception {
        Path manifest = Paths.get(o.get("manifest")).toAbsolutePath();
        Path appRes = Paths.get(o.get("res")).toAbsolutePath();
        Path libs = Paths.get(o.get("libs"));
        Path gen = Paths.get(o.get("gen")).toAbsolutePath();
        Path apk = Paths.get(o.get("apk")).toAbsolutePath();
        Path symbols = Paths.get(o.get("symbols")).toAbsolutePath();
        Path assets = o.containsKey("assets") ? Paths.get(o.get("assets")).toAbsolutePath() : null;
        String mode = o.getOrDefault("mode", "rtxt");

        List<String[]> libraries = new ArrayList<>();
        for (String line : Files.readAllLines(libs, StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.isEmpty()) libraries.add(line.split("\t"));

        // stamp: every input file's path, size and time
        StringBuilder st = new StringBuilder("mode=" + mode + "\ntool=" + toolVersion() + "\n");
        List<Path> inputs = new ArrayList<>(List.of(manifest, libs));
        if (Files.isDirectory(appRes)) try (Stream<Path> s = Files.walk(appRes)) { s.sorted().forEach(inputs::add); }
        if (assets != null && Files.isDirectory(assets)) try (Stream<Path> s = Files.walk(assets)) { s.sorted().forEach(inputs::add); }
        for (Path p : inputs) st.append(p).append(':').append(p.toFile().length()).append(':').append(p.toFile().lastModified()).append('\n');
        Path stamp = symbols.resolve(".stamp");
        if (Files.exists(stamp) && Files.exists(apk) && Files.isDirectory(gen)
                && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(st.toString())) {
            System.out.println("AarTool aapt: resources up to date");
            return;
        }
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        Files.deleteIfExists(apk);

        String appPkg = packageOf(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        // The app's ids are final constants (its code switches on R.id/R.string values); the library R classes
        // written below are not final, like AGP's.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", o.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        LinkedHashSet<String> libPkgs = new LinkedHashSet<>();
        for (String[] l : libraries) {
            if (l[2].equals("true")) { cmd.add("-S"); cmd.add(l[1] + "/res"); }
            if (l[3].equals("true") && !l[0].equals(appPkg) && !l[0].equals("-")) libPkgs.add(l[0]);
        }
        if (mode.equals("extra-packages") && !libPkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPkgs)); }
        Files.write(symbols.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(log);
            throw new IllegalStateException("aapt failed; command in " + symbols.resolve("aapt-command.txt"));
        }

        int rClasses = 0, dropped = 0;
        if (mode.equals("rtxt")) {
            Map<String, String> ids = new HashMap<>();          // "type name" -> full R.txt line
            for (String line : Files.readAllLines(symbols.resolve("R.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4) ids.put(f[1] + " " + f[2], line);
            }
            Map<String, TreeMap<String, TreeSet<String>>> perPkg = new LinkedHashMap<>(); // pkg -> type -> lines
            for (String[] l : libraries) {
                if (!l[3].equals("true") || !libPkgs.contains(l[0])) continue;
                TreeMap<String, TreeSet<String>> types = perPkg.computeIfAbsent(l[0], k -> new TreeMap<>());
                for (String line : Files.readAllLines(Paths.get(l[1], "R.txt"), StandardCharsets.UTF_8)) {
                    String[] f = line.split(" ", 4);
                    if (f.length < 3) continue;
                    String full = ids.get(f[1] + " " + f[2]);
                    if (full == null) { dropped++; continue; }
                    types.computeIfAbsent(f[1], k -> new TreeSet<>()).add(full);
                }
            }
            for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : perPkg.entrySet()) {
                writeR(gen, e.getKey(), e.getValue());
                rClasses++;
            }
        }
        if (o.getOrDefault("check-manifest", "false").equals("true")) checkManifest(manifest, libs.getParent());
        Files.write(stamp, st.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("AarTool aapt: " + appPkg + ".R + " + (mode.equals("rtxt") ? rClasses + " library R classes ("
                + dropped + " symbols aapt lacks dropped)" : "extra packages") + ", " + apk.getFileName());
    }

    static void writeR(Path gen, String pkg, Map<String, TreeSet<String>> types) throws IOException {
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(f, StandardCharsets.UTF_8))) {
            w.println("/* Written by AarTool from the library's R.txt with aapt's ids. */");
            w.println("package " + pkg + ";");
            w.println("public final class R {");
            for (Map.Entry<String, TreeSet<String>> t : types.entrySet()) {
                w.println("  public static final class " + t.getKey() + " {");
                for (String line : t.getValue()) {
                    String[] f4 = line.split(" ", 4);      // int[] styleable Name { 0x.., 0x.. }  |  int attr name 0x7f..
                    w.println("    public static " + f4[0] + " " + f4[2] + " = " + f4[3] + ";");
                }
                w.println("  }");
            }
            w.println("}");
        }
    }

    static void checkManifest(Path manifest, Path aarDir) throws IOException {
        String app = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        Path lm = aarDir.resolve("library-manifests.txt");
        if (!Files.exists(lm)) return;
        for (String line : Files.readAllLines(lm, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 3 && f[2].startsWith("com.google.firebase.components:") && !app.contains(f[2]))
                System.out.println("AarTool aapt: warning: manifest lacks " + f[2] + " (" + f[0] + ")");
        }
    }

    static String packageOf(String manifest) {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("manifest has no package");
        return m.group(1);
    }

    // ---------------------------------------------------------------- downgrades

    static void downgrades(Map<String, String> o) throws IOException {
        Set<String> allow = new HashSet<>(Arrays.asList(o.getOrDefault("allow", "").split(",")));
        Pattern coord = Pattern.compile("([\\w.\\-]+):([\\w.\\-]+):(\\w+):([\\w.\\-\\[\\]]+):(\\w+)");
        Pattern managed = Pattern.compile("version managed from ([^;)]+)");
        Pattern conflict = Pattern.compile("omitted for conflict with ([^;)]+)");
        List<String> bad = new ArrayList<>();
        for (String raw : Files.readAllLines(Paths.get(o.get("tree")), StandardCharsets.UTF_8)) {
            String line = raw.replaceAll("\u001B\\[[0-9;]*m", "");
            Matcher c = coord.matcher(line);
            if (!c.find()) continue;
            String ga = c.group(1) + ":" + c.group(2), v = c.group(4);
            if (allow.contains(ga)) continue;
            Matcher m = managed.matcher(line);
            if (m.find() && compare(v, m.group(1)) < 0) bad.add(ga + " " + v + " (asked " + m.group(1).trim() + ")");
            Matcher k = conflict.matcher(line);
            if (k.find() && compare(k.group(1), v) < 0) bad.add(ga + " " + k.group(1).trim() + " (asked " + v + ")");
        }
        TreeSet<String> uniq = new TreeSet<>(bad);
        uniq.forEach(b -> System.out.println("AarTool downgrades: " + b));
        if (!uniq.isEmpty()) throw new IllegalStateException(uniq.size() + " version downgrade(s)");
        System.out.println("AarTool downgrades: none");
    }

    /** Compares dotted versions; a version range or qualifier-only part counts as its numbers. */
    static int compare(String a, String b) {
        if (b.contains(",") || a.contains(",")) return 0;
        String[] x = a.replaceAll("[\\[\\]()\\s]", "").split("[.\\-]"), y = b.replaceAll("[\\[\\]()\\s]", "").split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int r = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q))
                    : p.matches("\\d+") ? 1 : q.matches("\\d+") ? -1 : p.compareTo(q);
            if (r != 0) return r;
        }
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    static String toolVersion() throws Exception {
        try {
            Path self = Paths.get(AarTool.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isRegularFile(self) ? hex(Files.readAllBytes(self)) : "dev";
        } catch (Exception e) {
            return "dev";
        }
    }

    static String hex(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder b = new StringBuilder();
        for (byte x : d) b.append(String.format("%02x", x));
        return b.toString();
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path f = dir.resolve(e.getName()).normalize();
                if (!f.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
