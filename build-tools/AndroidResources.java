/*
 * Turns the AAR dependencies and the app's res, assets and manifest into a resource APK, R.java
 * sources and a Robolectric config, using one aapt run. main fills A from the arguments and
 * returns early when a SHA-256 stamp of all inputs matches and every output exists. Otherwise it
 * unpacks AAR classes and res, rewrites res for aapt and builds an ids overlay. It then reruns
 * aapt while aapt names rejected manifest attributes, and finally writes R classes from aapt's
 * R.txt. MACROS and IDS are filled from parallel streams, and IDS must be complete before ids.xml
 * is written, so every writeRes and scanIds call comes before that step.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource step for the Maven build (no Gradle, no SDK); see the build recipe, sections 2, 4 and 11.
 * Unpacks the AARs (classes into the class dirs, res rewritten for aapt v1), runs aapt once, writes the R
 * classes and Robolectric's test_config.properties. Arguments are key=value; see the pom.
 */
public class AndroidResources {
    /**
     * Argument values by key, filled once at the start of main before any path() call; path() on a
     * key that was never passed fails, since A.get returns null.
     */
    static final Map<String, String> A = new HashMap<>();
    static final AtomicInteger MACROS = new AtomicInteger();
    /**
     * Every @+id name seen in rewritten or scanned XML; synchronized because writeRes runs on
     * parallel-stream threads, and a TreeSet so ids.xml lists each name once in sorted order,
     * which keeps its bytes stable for write()'s unchanged-content check.
     */
    static final Set<String> IDS = Collections.synchronizedSet(new TreeSet<>());
    /** android: manifest attributes newer than API 29 (recipe §11.6); aapt links against the API 29 table. */
    static final Set<String> NEW_ATTRS = Set.of("allowNativeHeapPointerTagging", "attributionTags",
        "autoRevokePermissions", "crossProfile", "dataExtractionRules", "enableOnBackInvokedCallback", "forceQueryable",
        "gwpAsanMode", "localeConfig", "memtagMode", "mimeGroup", "nativeHeapZeroInitialized",
        "preserveLegacyExternalStorage", "requestRawExternalStorageAccess", "resetEnabledSettingsOnAppDataCleared",
        "sharedUserMaxSdkVersion", "usesPermissionFlags", "windowLayoutAffinity", "pathAdvancedPattern", "pathSuffix",
        "sspAdvancedPattern", "sspSuffix", "allowUntrustedActivityEmbedding", "knownActivityEmbeddingCerts",
        "allowUpdateOwnership", "allowSharedIsolatedProcess", "splitTypes", "requiredSplitTypes");
    /** flag values newer than API 29 */
    static final Set<String> NEW_FLAGS = Set.of("camera", "microphone", "health", "remoteMessaging", "shortService",
        "specialUse", "systemExempted", "fileManagement", "mediaProcessing", "fontWeightAdjustment", "grammaticalGender");

    /**
     * One unpacked AAR: file name without .aar, package from its manifest (null when absent) and
     * its R.txt rows as parseSymbols gives them (empty when the AAR has no R.txt).
     */
    record Aar(String name, String pkg, List<String[]> symbols) {}

    /**
     * Absolute, normalized path for an argument; the R.java paths built from these are what
     * written holds, and main compares them with paths from Files.walk(gen).
     */
    static Path path(String key) { return Paths.get(A.get(key)).toAbsolutePath().normalize(); }

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        // Splits on the first '=', so a value may itself contain '='; an argument without '='
        // makes indexOf return -1 and substring throw.
        for (String s : args) A.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        String pkg = A.get("package");
        Path work = path("work"), res = path("res"), assets = path("assets"), apk = path("apk"), gen = path("gen");
        // The app's R.java goes under gen in the package's directory, e.g. package a.b.c gives
        // gen/a/b/c/R.java.
        Path cfg = path("testConfig"), rJava = gen.resolve(pkg.replace('.', '/') + "/R.java");
        List<Path> main = files(path("aars"), ".aar"), test = files(path("testAars"), ".aar");
        Files.createDirectories(work);
        // Classes are extracted before the stamp check, so they are restored even when the
        // resource step is up to date; unzipClasses keeps its own marker for skipping.
        unzipClasses(main, path("classes"));
        unzipClasses(test, path("testClasses"));

        // Set by the java launcher when this runs as a single source file; adding that path to the
        // stamp makes an edit of the script force a rerun, and when the property is empty the
        // script is left out.
        String tool = System.getProperty("jdk.launcher.sourcefile", "");
        // The stamp is the SHA-256 of the joined arguments plus one path|size|mtime line per input
        // file, so a changed argument, a touched file or an added or removed file changes it.
        String stamp = hash(String.join("\n", args) + stamp(files(res, ""), files(assets, ""), main, test,
            List.of(path("manifest"), path("androidJar")), tool.isEmpty() ? List.of() : List.of(Paths.get(tool))));
        Path stampFile = work.resolve("inputs.sha256");
        // Up to date only when the stamp matches and all four outputs still exist; a deleted APK
        // or R.java forces a full run.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Stream.of(apk, rJava, cfg, work.resolve("R.txt")).allMatch(Files::exists)) {
            System.out.println("[android] up to date");
            return;
        }
        // Removed before any work, so a run that fails midway leaves no matching stamp and the
        // next run starts over; the stamp is written again only at the end.
        Files.deleteIfExists(stampFile);
        // Generated trees are rebuilt from scratch, so res or assets of an AAR no longer listed
        // cannot linger as an -S or -A directory.
        for (String d : List.of("res", "res-app", "res-ids", "assets", "aapt-r")) deleteTree(work.resolve(d));

        // AARs: res (rewritten for aapt1), assets, R.txt and package
        List<Path> all = new ArrayList<>(main);
        all.addAll(test);
        // Each AAR is read independently; collect on the ordered stream keeps the main-then-test
        // order in aars.
        List<Aar> aars = all.parallelStream().map(f -> unpackRes(f, work)).collect(Collectors.toList());

        // app res: scanned for @+id; copied and rewritten only with fixAppRes=true
        Path appRes = res;
        // Without a res directory, appRes still points at the missing res and its -S flag is left
        // out below.
        if (Files.isDirectory(res)) {
            boolean fix = "true".equals(A.get("fixAppRes"));
            if (fix) appRes = work.resolve("res-app");
            Map<String, byte[]> in = new TreeMap<>();
            // Keys are forward-slash relative paths such as values/strings.xml, the same shape as
            // AAR entry names, so writeRes's startsWith("values") test behaves the same on every
            // platform.
            for (Path f : files(res, "")) in.put(res.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
            // With fixAppRes=true the rewritten copy in work/res-app is what aapt reads; otherwise
            // the original res goes to aapt as is and its XML is only scanned for ids.
            if (fix) writeRes(in, appRes);
            else in.forEach((n, b) -> { if (n.endsWith(".xml")) scanIds(new String(b, StandardCharsets.UTF_8)); });
        }
        // Every collected @+id name becomes an item of type id in a separate overlay directory
        // passed last with -S; e.g. @+id/title anywhere yields name="title".
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : IDS) ids.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        write(work.resolve("res-ids/values/ids.xml"), ids.append("</resources>\n").toString());

        // aapt
        List<String> cmd = new ArrayList<>(List.of(A.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
            "--auto-add-overlay", "-M", work.resolve("AndroidManifest.xml").toString(), "-I", path("androidJar").toString()));
        // Order of -S flags: app res first, then each AAR's res directory by name, then the ids
        // overlay; --auto-add-overlay lets the later directories add resources the first one
        // lacks.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path d : dirs(work.resolve("res"))) cmd.addAll(List.of("-S", d.toString()));
        cmd.addAll(List.of("-S", work.resolve("res-ids").toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (Path d : dirs(work.resolve("assets"))) cmd.addAll(List.of("-A", d.toString()));
        // -m with -J makes aapt generate Java sources into aapt-r, a directory cleared at the
        // start of every run.
        Path aaptR = Files.createDirectories(work.resolve("aapt-r"));
        Files.createDirectories(apk.getParent());
        // --output-text-symbols makes aapt write R.txt into work, the file read after the loop.
        cmd.addAll(List.of("-J", aaptR.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
        // The exact command is saved so it can be rerun by hand; the failure message points to it.
        write(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // The manifest copy gets ${applicationId} replaced by the package, and a package attribute
        // is added when the manifest tag has none, so aapt always has a package to build for.
        String manifest = Files.readString(path("manifest")).replace("${applicationId}", pkg);
        if (!Pattern.compile("<manifest\\b[^>]*\\spackage=", Pattern.DOTALL).matcher(manifest).find())
            manifest = manifest.replaceFirst("<manifest\\b", "<manifest package=\"" + pkg + "\"");
        // Starts with every attribute listed as newer than API 29 and grows with the names aapt
        // rejects; fixManifest strips all of them from the copy on each attempt.
        Set<String> drop = new TreeSet<>(NEW_ATTRS);
        // Each attempt rewrites the manifest copy with the current drop set and reruns aapt; the
        // loop ends only on success or through System.exit.
        for (int attempt = 0; ; attempt++) {
            write(work.resolve("AndroidManifest.xml"), fixManifest(manifest, drop));
            Process p;
            try { p = new ProcessBuilder(cmd).redirectErrorStream(true).start(); } catch (IOException e) {
                throw new IOException("cannot run aapt (apt-get install -y aapt android-framework-res)", e);
            }
            // Output is read fully before waitFor, so a full pipe cannot stall aapt.
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0) { System.out.print(out); break; }
            // aapt reports every bad manifest attribute at once: drop them from the copy and try again
            Matcher m = Pattern.compile("AndroidManifest\\.xml:\\d+: error: (?:No resource identifier found for attribute '(\\w+)' in package 'android'|.*(?:String|Integer) types not allowed \\(at '(\\w+)')").matcher(out);
            int before = drop.size();
            while (m.find()) drop.add(m.group(1) != null ? m.group(1) : m.group(2));
            // Gives up when this failure added no new name, since another run would fail the same
            // way, or on the fourth failure (attempt 3), so aapt runs at most four times.
            if (attempt > 2 || drop.size() == before) {
                System.out.print(out);
                System.err.println("[android] aapt failed; command in " + work.resolve("aapt-command.txt"));
                System.exit(1);
            }
        }
        // Effectively final copy of manifest for the lambdas below.
        String mf = manifest;
        // Reports only the dropped attributes and flags that actually occur in the source
        // manifest, not the whole NEW_ATTRS list.
        List<String> gone = Stream.concat(drop.stream().filter(a -> mf.contains("android:" + a)), NEW_FLAGS.stream()
            .filter(f -> Pattern.compile("android:(foregroundServiceType|configChanges)=\"[^\"]*\\b" + f + "\\b").matcher(mf).find())).toList();
        if (!gone.isEmpty()) System.out.println("[android] removed from the manifest copy (absent in API 29): " + gone);

        // R classes: the app's holds everything; each library's only its own R.txt symbols, with the final values
        Map<String, Map<String, String[]>> fin = new TreeMap<>();
        // With an empty R.txt the app still gets an R class, just with no nested classes.
        if (!Files.exists(work.resolve("R.txt"))) write(work.resolve("R.txt"), ""); // aapt writes none without resources
        // Rows are grouped by type and then by name, e.g. "int id title 0x7f080001" goes to
        // fin["id"]["title"]; the TreeMaps keep the generated source sorted.
        for (String[] s : parseSymbols(Files.readString(work.resolve("R.txt")))) fin.computeIfAbsent(s[1], k -> new TreeMap<>()).put(s[2], s);
        Set<Path> written = new HashSet<>();
        writeR(rJava, pkg, fin, written);
        Map<String, Map<String, Map<String, String[]>>> libs = new TreeMap<>();
        // resources counts the app's final symbols; stale counts library symbols that aapt did not
        // produce.
        int stale = 0, resources = fin.values().stream().mapToInt(Map::size).sum();
        for (Aar a : aars) {
            // Skips AARs with no package, AARs sharing the app's package (the app R class already
            // holds every symbol) and AARs without R.txt rows.
            if (a.pkg == null || a.pkg.equals(pkg) || a.symbols.isEmpty()) continue;
            // AARs that declare the same package merge into one library R class.
            Map<String, Map<String, String[]>> lib = libs.computeIfAbsent(a.pkg, k -> new TreeMap<>());
            for (String[] s : a.symbols) {
                // Only the library's names are used; each maps to the app's final row, so library
                // R values match the APK rather than the library's own build.
                String[] f = fin.getOrDefault(s[1], Map.of()).get(s[2]);
                // A library symbol missing from the app's R.txt is counted and left out instead of
                // being written with its old value.
                if (f == null) stale++;
                else lib.computeIfAbsent(s[1], k -> new TreeMap<>()).put(s[2], f);
            }
        }
        for (var e : libs.entrySet())
            writeR(gen.resolve(e.getKey().replace('.', '/') + "/R.java"), e.getKey(), e.getValue(), written);
        // Any .java under gen that this run did not write is deleted, e.g. the R.java of a library
        // package no longer present.
        if (Files.isDirectory(gen)) try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".java") && !written.contains(f)).toList()) Files.delete(f);
        }

        // Points Robolectric at the manifest copy aapt used, the APK aapt built and the app
        // package.
        write(cfg, "android_merged_manifest=" + work.resolve("AndroidManifest.xml") + "\nandroid_resource_apk=" + apk
            + "\nandroid_custom_package=" + pkg + "\n");
        // Written last, so a matching stamp only ever follows a completed run.
        write(stampFile, stamp);
        System.out.printf("[android] %d AARs (%d test), %d macros inlined, %d ids, %d resources, R classes for the app + %d "
            + "library packages (%d stale library symbols skipped), %d ms%n", all.size(), test.size(), MACROS.get(),
            IDS.size(), resources, libs.size(), stale, System.currentTimeMillis() - t0);
    }

    // ---- AAR classes ----

    /** classes.jar and libs/*.jar of each AAR into dir; skipped while dir's marker matches the AAR set. */
    static void unzipClasses(List<Path> aars, Path dir) throws IOException {
        // The marker lives inside the output directory, so deleting that directory also forces a
        // new extraction.
        Path marker = dir.resolve("META-INF/android-aars.stamp");
        // The stamp covers each AAR's path, size and mtime, so adding, removing or touching any
        // AAR re-extracts all of them.
        String stamp = hash(stamp(aars));
        if (Files.exists(marker) && Files.readString(marker).equals(stamp)) return;
        // AARs are extracted in parallel into the same directory; service files go through the
        // synchronized mergeService because several jars may contribute to one file.
        aars.parallelStream().forEach(aar -> {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    // Only classes.jar and jars under libs/ are opened, each read as a nested zip
                    // stream without being extracted to disk first.
                    if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
                    ZipInputStream jar = new ZipInputStream(z.getInputStream(e));
                    for (ZipEntry j; (j = jar.getNextEntry()) != null; ) {
                        String jn = j.getName();
                        // Skips directories, module-info.class, names containing '..' so nothing
                        // is written outside dir, and jar signature files and MANIFEST.MF.
                        if (j.isDirectory() || jn.endsWith("module-info.class") || jn.contains("..")
                            || jn.matches("(?i)META-INF/([^/]+\\.(SF|RSA|DSA|EC)|MANIFEST\\.MF)")) continue;
                        byte[] b = jar.readAllBytes();
                        // Service registration files are merged rather than overwritten, so the
                        // providers from every jar stay listed.
                        if (jn.startsWith("META-INF/services/")) mergeService(dir.resolve(jn), b);
                        else write(dir.resolve(jn), b);
                    }
                }
            } catch (IOException x) { throw new UncheckedIOException(aar.toString(), x); }
        });
        // The marker is written only after every AAR succeeded; a failure throws out of forEach,
        // the marker does not match, and the next run extracts again.
        write(marker, stamp);
    }

    /**
     * Synchronized on the class because parallel extraction threads may append to the same file;
     * blank lines and lines already present are skipped, e.g. a provider listed in two jars
     * appears once.
     */
    static synchronized void mergeService(Path f, byte[] b) throws IOException {
        List<String> lines = Files.exists(f) ? new ArrayList<>(Files.readAllLines(f)) : new ArrayList<>();
        for (String l : new String(b, StandardCharsets.UTF_8).split("\\R"))
            if (!l.isBlank() && !lines.contains(l)) lines.add(l);
        write(f, String.join("\n", lines) + "\n");
    }

    // ---- AAR res ----

    static Aar unpackRes(Path aar, Path work) {
        // name, the AAR file name without .aar, names this AAR's directories under work/res and
        // work/assets.
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", ""), pkg = null;
        List<String[]> symbols = List.of();
        Map<String, byte[]> res = new TreeMap<>();
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                // Directory entries and paths containing '..' are ignored.
                if (e.isDirectory() || n.contains("..")) continue;
                if (n.equals("AndroidManifest.xml")) {
                    // Takes the first package="..." inside the manifest tag; a manifest without
                    // one leaves pkg null, and that AAR then gets no library R class.
                    Matcher m = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL)
                        .matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) symbols = parseSymbols(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                else if (n.startsWith("res/")) res.put(n.substring(4), z.getInputStream(e).readAllBytes());
                else if (n.startsWith("assets/")) write(work.resolve("assets/" + name + "/" + n.substring(7)), z.getInputStream(e).readAllBytes());
            }
            // All res entries are collected first because writeRes needs every values file to
            // gather macros before it rewrites any reference.
            if (!res.isEmpty()) writeRes(res, work.resolve("res/" + name));
        } catch (IOException x) { throw new UncheckedIOException(aar.toString(), x); }
        return new Aar(name, pkg, symbols);
    }

    /**
     * A macro definition together with the whitespace after it, so removing it leaves no blank
     * line; the body is taken lazily up to the first closing macro tag.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    /**
     * An id tag, self-closing or empty, which fixValues turns into the item type="id" form.
     */
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    /**
     * A dimen whose value ends in %, e.g. a dimen w of 50%, which fixValues rewrites as an item of
     * type dimen.
     */
    static final Pattern PERCENT = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%\\s*)</dimen>");
    /**
     * Captures the opening tag, body and closing tag of each declare-styleable, so only the body
     * is rewritten.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Each attr, self-closing or with content, including its leading whitespace, so a removed
     * duplicate leaves no empty line.
     */
    static final Pattern ATTR = Pattern.compile("\\s*<attr\\b([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");

    /** Writes res files (relative path -> bytes) into dir with the aapt1 rewrites; collects @+id names. */
    static void writeRes(Map<String, byte[]> res, Path dir) throws IOException {
        // Macros from all values files of this one call; a macro defined in one AAR is not visible
        // to another AAR's references.
        Map<String, String> macros = new HashMap<>();
        Map<String, String> xml = new TreeMap<>();
        // First pass: decode every XML file and strip its macro definitions, so all macros are
        // known before any reference is replaced.
        res.forEach((n, b) -> {
            if (!n.endsWith(".xml")) return;
            String s = new String(b, StandardCharsets.UTF_8);
            // startsWith("values") also matches qualified directories such as values-night.
            if (n.startsWith("values")) {
                Matcher m = MACRO.matcher(s);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
                s = m.replaceAll("");
            }
            xml.put(n, s);
        });
        for (var e : res.entrySet()) {
            String n = e.getKey(), s = xml.get(n);
            // Non-XML entries such as images and fonts are copied byte for byte.
            if (s == null) { write(dir.resolve(n), e.getValue()); continue; }
            if (n.startsWith("values")) s = fixValues(s);
            // Up to five passes resolve macros that refer to other macros, e.g. a reference to a
            // whose body refers to b takes two passes; unknown names stay as written, and then
            // only the limit ends the loop.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) s = MACRO_REF.matcher(s).replaceAll(m -> {
                String v = macros.get(m.group(1));
                if (v == null) return Matcher.quoteReplacement(m.group());
                MACROS.incrementAndGet();
                return Matcher.quoteReplacement(v);
            });
            // Ids are collected after macro expansion, so ids inside macro bodies count too.
            scanIds(s);
            // An unchanged file keeps its original bytes instead of a re-encoded copy.
            write(dir.resolve(n), s.equals(new String(e.getValue(), StandardCharsets.UTF_8)) ? e.getValue() : s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Three rewrites of a values file: id tags, percent dimens, and the attrs inside each
     * declare-styleable.
     */
    static String fixValues(String s) {
        s = ID.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        s = PERCENT.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
        return STYLEABLE.matcher(s).replaceAll(st -> {
            // seen is per styleable, so a second attr with the same name is removed, e.g. of two
            // attrs named color only the first is kept.
            Set<String> seen = new HashSet<>();
            String body = ATTR.matcher(st.group(2)).replaceAll(at -> {
                Matcher nm = NAME.matcher(at.group(1));
                // An attr without a name counts as "", so only the first nameless attr in a
                // styleable survives.
                String name = nm.find() ? nm.group(1) : "";
                if (!seen.add(name)) return "";
                // The styleable's own attrs stay as written; only android: attrs lose their
                // format="..." attribute.
                if (!name.startsWith("android:")) return Matcher.quoteReplacement(at.group());
                return Matcher.quoteReplacement(at.group().replaceFirst("\\s+format=\"[^\"]*\"", ""));
            });
            // quoteReplacement keeps any '$' or '\' in the body from being read as group
            // references.
            return Matcher.quoteReplacement(st.group(1) + body + st.group(3));
        });
    }

    /**
     * Adds each @+id/name found in s to IDS, taking dotted names whole.
     */
    static void scanIds(String s) {
        Matcher m = Pattern.compile("@\\+id/([\\w.]+)").matcher(s);
        while (m.find()) IDS.add(m.group(1));
    }

    /**
     * Removes every android:X="..." whose X is in drop, then strips NEW_FLAGS values from
     * foregroundServiceType and configChanges; e.g. configChanges="orientation|grammaticalGender"
     * becomes "orientation", and a value left empty removes the attribute.
     */
    static String fixManifest(String s, Set<String> drop) {
        s = Pattern.compile("\\s+android:(" + String.join("|", drop) + ")\\s*=\\s*\"[^\"]*\"").matcher(s).replaceAll("");
        return Pattern.compile("(\\s+android:(?:foregroundServiceType|configChanges)\\s*=\\s*\")([^\"]*)\"").matcher(s).replaceAll(m -> {
            String v = Arrays.stream(m.group(2).split("\\|")).filter(t -> !NEW_FLAGS.contains(t.trim())).collect(Collectors.joining("|"));
            return v.isEmpty() ? "" : Matcher.quoteReplacement(m.group(1) + v + "\"");
        });
    }

    // ---- R classes ----

    /** R.txt lines as {int|int[], type, name, value}. */
    static List<String[]> parseSymbols(String txt) {
        List<String[]> out = new ArrayList<>();
        for (String l : txt.split("\\R")) {
            // Splits into at most four fields, so an int[] value such as "{ 0x1, 0x2 }" stays one
            // field; blank or shorter lines are skipped.
            String[] p = l.trim().split(" ", 4);
            if (p.length == 4) out.add(p);
        }
        return out;
    }

    /**
     * Writes one R class with a nested class per resource type, in sorted order, and adds f to
     * written so main keeps it.
     */
    static void writeR(Path f, String pkg, Map<String, Map<String, String[]>> types, Set<Path> written) throws IOException {
        StringBuilder b = new StringBuilder("/* Generated by build-tools/AndroidResources.java from aapt's R.txt. */\npackage ")
            .append(pkg).append(";\n\npublic final class R {\n");
        for (var t : types.entrySet()) {
            b.append("  public static final class ").append(t.getKey()).append(" {\n");
            // int[] initializers all land in one <clinit> (64 KB max): large ones are decoded from a string instead
            long code = t.getValue().values().stream().filter(s -> s[0].equals("int[]"))
                .mapToLong(s -> 10 + 8L * s[3].chars().filter(c -> c == ',').count()).sum();
            // The 50,000 threshold stays below the 64 KB method limit and leaves a margin for the
            // estimate.
            boolean packed = code > 50_000;
            for (String[] s : t.getValue().values()) {
                b.append("    public static final ").append(s[0]).append(' ').append(s[2]).append(" = ");
                if (!s[0].equals("int[]")) b.append(s[3]);
                else if (!packed) b.append(s[3]);
                else b.append("a(\"").append(s[3].replaceAll("[{}\\s]|0x", "")).append("\")");
                b.append(";\n");
            }
            // a() is emitted once per type class that packs; an empty string gives an empty array,
            // because split would yield one empty field, and parseUnsignedInt accepts values with
            // the top bit set.
            if (packed) b.append("    private static int[] a(String s) {\n      if (s.isEmpty()) return new int[0];\n")
                .append("      String[] p = s.split(\",\");\n      int[] r = new int[p.length];\n")
                .append("      for (int i = 0; i < p.length; i++) r[i] = Integer.parseUnsignedInt(p[i], 16);\n      return r;\n    }\n");
            b.append("  }\n");
        }
        write(f, b.append("}\n").toString());
        written.add(f);
    }

    // ---- files ----

    static List<Path> files(Path dir, String suffix) throws IOException {
        // A missing directory gives an empty list; results are sorted so stamps and aapt's flag
        // order are stable, and suffix "" keeps every regular file.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(suffix)).sorted().toList();
        }
    }

    /**
     * Immediate subdirectories only, sorted, e.g. one per AAR under work/res.
     */
    static List<Path> dirs(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(Files::isDirectory).sorted().toList(); }
    }

    @SafeVarargs
    static String stamp(List<Path>... lists) throws IOException {
        StringBuilder b = new StringBuilder();
        for (List<Path> l : lists) for (Path f : l)
            b.append(f).append('|').append(Files.size(f)).append('|').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
        return b.toString();
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes, 64 characters long.
     */
    static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static void write(Path f, String s) throws IOException { write(f, s.getBytes(StandardCharsets.UTF_8)); }

    /** Writes only when the content differs, so unchanged outputs keep their mtime. */
    static void write(Path f, byte[] b) throws IOException {
        // Size is compared first, so a file of different length is replaced without being read.
        if (Files.exists(f) && Files.size(f) == b.length && Arrays.equals(Files.readAllBytes(f), b)) return;
        Files.createDirectories(f.getParent());
        Files.write(f, b);
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse path order deletes children before their parents.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
