/*
 * Turns AAR dependencies into plain inputs for a Maven Android build. run reads the two AAR lists,
 * then calls mergeClasses, the res extraction and rewriting, aapt and writeLibraryRs in that
 * order, and each call depends on a stamp of the inputs and on marker or output files.
 * collectMacros must fill the shared macros map from every AAR before extractRes rewrites any of
 * them, and rewriteValues and rewriteXml rely on knownAndroidAttrs, which frameworkAttrs loads
 * just before. writeLibraryRs reads the R.txt that aapt has just written, so it must follow aapt,
 * which also empties the generated source folder. The stamp file is written only after every step
 * succeeds, so a changed input list that fails part way still counts as changed on the next run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Puts the project's AARs to use without the Android Gradle plugin (run by Maven in generate-sources).
 *
 * <pre>java build/AarTool.java BASEDIR BUILD_DIR APP_PACKAGE FRAMEWORK_APK</pre>
 *
 * Reads BUILD_DIR/aar/main.txt and BUILD_DIR/aar/test.txt (class paths of AAR files written by
 * dependency:build-classpath), then:
 * <ol>
 *   <li>merges each AAR's classes.jar and libs/*.jar into BUILD_DIR/classes (test-only AARs into
 *       BUILD_DIR/test-classes);
 *   <li>extracts each main AAR's res to BUILD_DIR/aar/res/N, rewritten for Debian's aapt v1 (API 29);
 *   <li>runs aapt package over src/main/res (first, it wins) and the libraries' res: the app's R and
 *       BUILD_DIR/resources.ap_;
 *   <li>writes an R class for each library package with the app's resource ids (non-final fields);
 *   <li>writes com/android/tools/test_config.properties for Robolectric into BUILD_DIR/test-classes.
 * </ol>
 * Each step is skipped when its inputs have not changed.
 */
public class AarTool {
  /**
   * Namespace of framework attributes; rewriteXml checks only attributes in this namespace against
   * the framework's list.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Namespace that lStar attributes are moved to; the layout root declares it as app when the file
   * binds no prefix for it.
   */
  static final String AUTO_NS = "http://schemas.android.com/apk/res-auto";
  /**
   * extractRes drops resource folders whose -vN qualifier is higher than this.
   */
  static final int MAX_API = 29; // what Debian's aapt and framework-res know
  /**
   * Finds an API qualifier that ends a folder name or is followed by another qualifier:
   * "drawable-v31" gives 31, "values-night-v23" gives 23 and "values-v21-land" gives 21.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");

  /**
   * Set in the constructor from base and build: aarDir holds the lists, the stamp and the per-AAR
   * res folders; gen receives R.java sources; apk is the resource package that aapt writes.
   */
  final Path base, build, aarDir, resOut, gen, symbols, apk;
  final String appPackage;
  final Path framework;
  /**
   * Framework attribute names without the android: prefix; run fills it only when res is
   * rewritten, and rewriteValues and rewriteXml read it.
   */
  Set<String> knownAndroidAttrs;
  /**
   * Macro name to value, gathered from every main AAR before any res is rewritten; a later AAR's
   * macro of the same name replaces an earlier one.
   */
  final Map<String, String> macros = new HashMap<>();

  AarTool(Path base, Path build, String appPackage, Path framework) {
    this.base = base;
    this.build = build;
    this.appPackage = appPackage;
    this.framework = framework;
    aarDir = build.resolve("aar");
    resOut = aarDir.resolve("res");
    symbols = aarDir.resolve("symbols");
    gen = build.resolve("generated-sources/r");
    apk = build.resolve("resources.ap_");
  }

  /**
   * A wrong argument count exits with status 2; BUILD_DIR is resolved against BASEDIR so it may be
   * relative, while FRAMEWORK_APK is used as given.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("usage: java AarTool.java BASEDIR BUILD_DIR APP_PACKAGE FRAMEWORK_APK");
      System.exit(2);
    }
    Path base = Paths.get(args[0]).toAbsolutePath().normalize();
    new AarTool(base, base.resolve(args[1]).normalize(), args[2], Paths.get(args[3])).run();
  }

  void run() throws Exception {
    List<Path> main = readList(aarDir.resolve("main.txt"));
    List<Path> test = readList(aarDir.resolve("test.txt"));
    // AARs on both lists count as main only, so their classes are merged into classes and not a
    // second time into test-classes.
    List<Path> testOnly = new ArrayList<>(test);
    testOnly.removeAll(main);

    // The stamp is the toString of both lists plus the framework path; any added, removed or
    // reordered AAR, or another framework, makes unchanged false.
    String stamp = main + "\n" + testOnly + "\n" + framework + "\n";
    Path stampFile = aarDir.resolve("stamp.txt");
    boolean unchanged = Files.exists(stampFile) && Files.readString(stampFile).equals(stamp);

    Path mainMarker = build.resolve("classes/META-INF/aar-classes.txt");
    Path testMarker = build.resolve("test-classes/META-INF/aar-classes.txt");
    // A missing marker forces a merge even when the stamp matches, for example after the classes
    // folder was cleaned.
    if (!unchanged || !Files.exists(mainMarker)) mergeClasses(main, mainMarker);
    if (!unchanged || !Files.exists(testMarker)) mergeClasses(testOnly, testMarker);

    List<Path> libRes = new ArrayList<>();
    List<Path> manifests = new ArrayList<>();
    for (int i = 0; i < main.size(); i++) {
      // A three-digit index goes before the AAR file name without ".aar", so a third AAR foo.aar
      // gives 002-foo. These names are computed even when nothing changed because aapt still needs
      // them, and writeLibraryRs builds the same names, so the two must stay in step.
      Path dir = resOut.resolve(String.format("%03d-%s", i, main.get(i).getFileName().toString().replaceAll("\\.aar$", "")));
      libRes.add(dir);
    }
    if (!unchanged) {
      long t = System.currentTimeMillis();
      // This is the only place frameworkAttrs runs, so knownAndroidAttrs is null whenever no res
      // is rewritten.
      knownAndroidAttrs = frameworkAttrs();
      // Clearing first drops files that no longer exist in an AAR and the folders of AARs no
      // longer listed.
      deleteTree(resOut);
      // All macros are gathered before the first extraction, so a macro defined in one AAR expands
      // in another AAR's files.
      for (Path aar : main) collectMacros(aar);
      for (int i = 0; i < main.size(); i++) extractRes(main.get(i), libRes.get(i));
      System.out.printf("[aar] extracted and rewrote res of %d AARs in %d ms%n", main.size(), System.currentTimeMillis() - t);
    }

    Path appRes = base.resolve("src/main/res");
    Path assets = base.resolve("src/main/assets");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    // Newest modification time over app res, assets and manifest; any of them that is missing
    // counts as 0.
    long newest = Math.max(newestTime(appRes), Math.max(newestTime(assets), newestTime(manifest)));
    Path appSymbols = symbols.resolve("R.txt");
    // aapt reruns when res was re-extracted, when one of its outputs is missing, when an app input
    // is newer than resources.ap_, or when the app's R.java is gone.
    if (!unchanged || !Files.exists(apk) || !Files.exists(appSymbols)
        || Files.getLastModifiedTime(apk).toMillis() < newest
        || !Files.exists(gen.resolve(appPackage.replace('.', '/') + "/R.java"))) {
      aapt(manifest, appRes, assets, libRes);
      // Library R classes always follow aapt, since aapt empties gen and writes the R.txt they
      // read.
      writeLibraryRs(main, appSymbols);
    }
    // Runs on every call; it writes only when the text differs.
    writeTestConfig(manifest);
    Files.writeString(stampFile, stamp);
  }

  // ---------------------------------------------------------------- classes

  void mergeClasses(List<Path> aars, Path marker) throws IOException {
    // The marker sits in META-INF, so its grandparent is the target folder, e.g.
    // BUILD_DIR/classes/META-INF/aar-classes.txt gives BUILD_DIR/classes.
    Path out = marker.getParent().getParent();
    Files.createDirectories(marker.getParent());
    StringBuilder list = new StringBuilder();
    for (Path aar : aars) {
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          // Only classes.jar and jars under libs/ are taken; everything else in an AAR is ignored
          // here.
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = zip.getInputStream(e)) {
              // Jars are unpacked in list order and overwrite existing files, so a class present
              // in several AARs ends up as the copy from the last one.
              unjar(in, out);
            }
          }
        }
      }
      list.append(aar.getFileName()).append('\n');
    }
    // The marker is written after every AAR was unpacked, so a failure part way leaves no marker
    // and run merges again.
    Files.writeString(marker, list);
    System.out.printf("[aar] merged classes of %d AARs into %s%n", aars.size(), base.relativize(out));
  }

  static void unjar(InputStream in, Path out) throws IOException {
    // Reads the jar as a stream straight from inside the AAR, without a temporary file.
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String n = e.getName();
      // Folders come from createDirectories below; module descriptors, the jar manifest and
      // signature files under META-INF are left out of the merged folder.
      if (e.isDirectory() || n.equals("module-info.class") || n.endsWith("/module-info.class")
          || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
      Path target = out.resolve(n).normalize();
      // An entry whose normalized path leaves out, such as one starting with "../", is skipped.
      if (!target.startsWith(out)) continue;
      Files.createDirectories(target.getParent());
      // Copying from the ZipInputStream reads only up to the end of the current entry.
      Files.copy(z, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  // ---------------------------------------------------------------- res rewriting for aapt v1

  Set<String> frameworkAttrs() throws Exception {
    Set<String> attrs = new HashSet<>();
    // Names come from aapt's resource dump of the framework APK, taken only from the attr lines
    // with that flag value.
    Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000").matcher(exec(List.of("aapt", "dump", "resources", framework.toString()), true));
    while (m.find()) attrs.add(m.group(1));
    // Fewer than 1000 names is taken as a failed dump and stops the build.
    if (attrs.size() < 1000) throw new IllegalStateException("could not read the attributes of " + framework);
    return attrs;
  }

  void collectMacros(Path aar) throws Exception {
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        // Only files directly inside a values folder match, e.g. res/values/macros.xml or
        // res/values-v21/x.xml; deeper paths don't.
        if (!e.getName().matches("res/values[^/]*/[^/]+\\.xml")) continue;
        byte[] data = zip.getInputStream(e).readAllBytes();
        // A plain text check skips parsing the files that hold no macro.
        if (!new String(data, StandardCharsets.UTF_8).contains("<macro")) continue;
        Document doc = parse(data);
        // Only macro elements directly under the root are read, and each value is the element's
        // trimmed text.
        for (Element m : elements(doc.getDocumentElement(), "macro")) macros.put(m.getAttribute("name"), m.getTextContent().trim());
      }
    }
  }

  String expandMacros(String s) {
    // Each pass replaces every @macro/name, so nested macros need more passes: if a is "@macro/b"
    // and b is "@dimen/x", then "@macro/a" becomes "@macro/b" and then "@dimen/x". The cap of 10
    // passes ends loops caused by self-referring or unknown macros, which stay as written.
    for (int guard = 0; s.contains("@macro/") && guard < 10; guard++) {
      Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
      m.appendTail(sb);
      s = sb.toString();
    }
    return s;
  }

  void extractRes(Path aar, Path dir) throws Exception {
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        String n = e.getName();
        // The manifest and R.txt go to the top of the folder, outside res, where writeLibraryRs
        // reads them; aapt gets only dir/res.
        if (n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          Files.createDirectories(dir);
          Files.copy(zip.getInputStream(e), dir.resolve(n), StandardCopyOption.REPLACE_EXISTING);
          continue;
        }
        if (e.isDirectory() || !n.startsWith("res/")) continue;
        String[] parts = n.split("/");
        if (parts.length != 3) continue;
        Matcher api = API_QUALIFIER.matcher(parts[1]);
        // For example, res/drawable-v31/x.xml is dropped and res/layout-v21/y.xml is kept; folders
        // without -vN always pass.
        if (api.find() && Integer.parseInt(api.group(1)) > MAX_API) continue;
        Path target = dir.resolve(n);
        Files.createDirectories(target.getParent());
        byte[] data = zip.getInputStream(e).readAllBytes();
        // Every XML file is parsed and written back, even when no rewrite applies; all other files
        // are copied byte for byte.
        if (n.endsWith(".xml")) {
          Document doc = parse(data);
          // Folders named values* hold resource tables; all other folders hold element trees such
          // as layouts and drawables.
          if (parts[1].startsWith("values")) rewriteValues(doc);
          else rewriteXml(doc, doc.getDocumentElement());
          write(doc, target);
        } else {
          Files.write(target, data);
        }
      }
    }
  }

  void rewriteValues(Document doc) {
    Element root = doc.getDocumentElement();
    // children returns a copy, so removing or replacing elements inside the loop does not disturb
    // the iteration.
    for (Element e : children(root)) {
      switch (e.getTagName()) {
        // Macros were already collected, and their references are expanded at the end of this
        // method.
        case "macro" -> root.removeChild(e);
        case "id" -> {
          // A bare <id> element becomes <item type="id"> with the same name.
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", e.getAttribute("name"));
          root.replaceChild(item, e);
        }
        case "dimen" -> {
          // Percent values become fractions: <dimen name="w">50%</dimen> turns into <item
          // type="dimen" format="fraction" name="w">50%</item>; all other dimens stay as they are.
          if (e.getTextContent().trim().endsWith("%")) {
            Element item = doc.createElement("item");
            item.setAttribute("type", "dimen");
            item.setAttribute("format", "fraction");
            item.setAttribute("name", e.getAttribute("name"));
            item.setTextContent(e.getTextContent().trim());
            root.replaceChild(item, e);
          }
        }
        case "declare-styleable" -> {
          Set<String> seen = new HashSet<>();
          for (Element attr : elements(e, "attr")) {
            String name = attr.getAttribute("name");
            // android:lStar becomes a local float attribute named android_lStar.
            if (name.equals("android:lStar")) {
              attr.setAttribute("name", "android_lStar");
              attr.setAttribute("format", "float");
              name = "android_lStar";
            } else if (name.startsWith("android:")) {
              // Framework attributes lose their format; the ones the framework doesn't define are
              // removed and skip the duplicate check.
              attr.removeAttribute("format");
              if (!knownAndroidAttrs.contains(name.substring(8))) {
                e.removeChild(attr);
                continue;
              }
            }
            // When a name repeats within one styleable, including after the lStar rename, only the
            // first stays.
            if (!seen.add(name)) e.removeChild(attr);
          }
        }
        case "style" -> {
          for (Element item : elements(e, "item")) {
            String name = item.getAttribute("name");
            // Style items that set unknown framework attributes are dropped; all other items stay.
            if (name.startsWith("android:") && !knownAndroidAttrs.contains(name.substring(8))) e.removeChild(item);
          }
        }
        default -> {}
      }
    }
    // Runs after the element rewrites, over every text node of the file.
    expandMacroText(root);
  }

  void expandMacroText(Node node) {
    // Only text and CDATA values are expanded; attributes in values files are left as they are.
    if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
      if (node.getNodeValue().contains("@macro/")) node.setNodeValue(expandMacros(node.getNodeValue()));
    }
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) expandMacroText(c);
  }

  void rewriteXml(Document doc, Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // The attribute map is live, so walking from the end keeps removals from shifting the entries
    // not yet visited.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      String v = a.getValue();
      // Expansion comes first, so the checks below see the expanded value.
      if (v.contains("@macro/")) a.setValue(v = expandMacros(v));
      // @id/ references become @+id/, so aapt creates the id even where the reference comes before
      // or without its definition.
      if (v.startsWith("@id/")) a.setValue("@+id/" + v.substring(4));
      // Only android: attributes are checked against the framework; all others, including app:
      // ones, stay.
      if (!ANDROID_NS.equals(a.getNamespaceURI())) continue;
      String local = a.getLocalName();
      // lStar moves to the res-auto namespace with the same value, e.g. android:lStar="50" becomes
      // app:lStar="50", under whatever prefix the root binds to that namespace.
      if (local.equals("lStar")) {
        e.removeAttributeNode(a);
        Element root = doc.getDocumentElement();
        String prefix = root.lookupPrefix(AUTO_NS);
        if (prefix == null) {
          prefix = "app";
          // With no prefix bound, the root gets an xmlns:app declaration.
          root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:app", AUTO_NS);
        }
        e.setAttributeNS(AUTO_NS, prefix + ":lStar", v);
      } else if (!knownAndroidAttrs.contains(local)) {
        e.removeAttributeNode(a);
      }
    }
    // Children are handled after the element's own attributes, depth first.
    for (Element c : children(e)) rewriteXml(doc, c);
  }

  // ---------------------------------------------------------------- aapt and R classes

  void aapt(Path manifest, Path appRes, Path assets, List<Path> libRes) throws Exception {
    // gen is cleared so R classes of packages that are gone disappear; writeLibraryRs writes the
    // library ones again afterwards.
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(symbols);
    // -m with -J writes an R.java per package; --auto-add-overlay lets later res folders add
    // resources missing from earlier ones; --output-text-symbols writes R.txt into symbols.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString(), "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", symbols.toString()));
    // Missing assets or app res folders are left off the command.
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    // Library res folders follow the app's, in main.txt order; a folder without res is skipped.
    for (Path dir : libRes) {
      if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
    }
    long t = System.currentTimeMillis();
    // aapt's output goes to the console; a nonzero exit throws with the command line.
    exec(cmd, false);
    System.out.printf("[aar] aapt wrote %s in %d ms%n", base.relativize(apk), System.currentTimeMillis() - t);
  }

  void writeLibraryRs(List<Path> main, Path appSymbols) throws Exception {
    Map<String, String> ids = new HashMap<>(); // "type name" -> value, from the app's R.txt
    for (String line : Files.readAllLines(appSymbols)) {
      // A line such as "int id button 0x..." splits into Java type, resource type, name and value;
      // the limit of 4 keeps a styleable array "{ 0x..., 0x... }" whole as the value.
      String[] f = line.split(" ", 4);
      if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
    }
    Map<String, Map<String, TreeMap<String, String>>> packages = new TreeMap<>(); // package -> type -> name -> decl
    List<String> missing = new ArrayList<>();
    for (int i = 0; i < main.size(); i++) {
      Path dir = resOut.resolve(String.format("%03d-%s", i, main.get(i).getFileName().toString().replaceAll("\\.aar$", "")));
      Path rtxt = dir.resolve("R.txt"), mf = dir.resolve("AndroidManifest.xml");
      // An AAR without R.txt or a manifest has no symbols to map and gets no R class.
      if (!Files.exists(rtxt) || !Files.exists(mf)) continue;
      String pkg = parse(Files.readAllBytes(mf)).getDocumentElement().getAttribute("package");
      // A missing package, or the app's own package, is skipped because aapt already writes the
      // app's R.
      if (pkg.isEmpty() || pkg.equals(appPackage)) continue;
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        if (f.length < 4) continue;
        // Symbols are looked up by type and name in the app's table, so each library R carries the
        // app's ids.
        String value = ids.get(f[1] + " " + f[2]);
        if (value == null) { // listed by the library but not built here (e.g. only in a dropped -v31 folder)
          missing.add(pkg + " " + line);
          // An unresolved array becomes empty and an unresolved plain id becomes 0.
          value = "int[]".equals(f[0]) ? "{ }" : "0";
        }
        String decl = "int[]".equals(f[0])
            ? "public static int[] " + f[2] + " = new int[] " + value + ";"
            : "public static int " + f[2] + " = " + value + ";";
        // The key is the name plus the Java type, e.g. "Foo/int[]", so fields sort by name and an
        // int and an int[] of the same name don't collide; a repeated symbol keeps its last
        // declaration.
        packages.computeIfAbsent(pkg, k -> new TreeMap<>()).computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2] + "/" + f[0], decl);
      }
    }
    // The TreeMaps sort packages, types and fields, so the same inputs always write the same
    // files.
    for (var p : packages.entrySet()) {
      StringBuilder sb = new StringBuilder("/* Generated by build/AarTool.java with the app's resource ids. */\npackage ")
          .append(p.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (var type : p.getValue().entrySet()) {
        sb.append("\n  public static final class ").append(type.getKey()).append(" {\n    private ").append(type.getKey()).append("() {}\n");
        for (String decl : type.getValue().values()) sb.append("    ").append(decl).append('\n');
        sb.append("  }\n");
      }
      sb.append("}\n");
      // For example, package a.b.c goes to gen/a/b/c/R.java.
      Path file = gen.resolve(p.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(file.getParent());
      Files.writeString(file, sb);
    }
    // The list is written even when empty, so an earlier list does not linger.
    Files.write(aarDir.resolve("missing-symbols.txt"), missing);
    System.out.printf("[aar] wrote R classes of %d library packages to %s (%d symbols without a resource are 0: %s)%n",
        packages.size(), base.relativize(gen), missing.size(), base.relativize(aarDir.resolve("missing-symbols.txt")));
  }

  void writeTestConfig(Path manifest) throws IOException {
    Path file = build.resolve("test-classes/com/android/tools/test_config.properties");
    // These paths are absolute because base and build were made absolute in main.
    String text = "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPackage + "\n";
    Files.createDirectories(file.getParent());
    // Unchanged text leaves the file and its modification time as they are.
    if (!Files.exists(file) || !Files.readString(file).equals(text)) Files.writeString(file, text);
  }

  // ---------------------------------------------------------------- helpers

  static List<Path> readList(Path file) throws IOException {
    // A missing list file means no AARs.
    if (!Files.exists(file)) return List.of();
    // The file is one class path joined by the platform separator; only .aar entries are kept, and
    // duplicates keep their first position, e.g. "a.jar:b.aar:b.aar" gives [b.aar].
    return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator))
        .filter(s -> s.endsWith(".aar")).map(Paths::get).distinct().collect(Collectors.toList());
  }

  static long newestTime(Path p) throws IOException {
    // A missing path gives 0, so it never forces aapt by itself.
    if (!Files.exists(p)) return 0;
    try (Stream<Path> s = Files.walk(p)) {
      // The walk includes p itself, so a single file or an empty folder gives its own time.
      return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts a/b/c before a/b and a/b before a, so children are deleted before their
      // folders.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  static String exec(List<String> cmd, boolean capture) throws Exception {
    // stderr is merged into stdout, so the captured text and the failure message show both.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    if (!capture) pb.inheritIO();
    Process p = pb.start();
    // With capture, all output is read before waitFor, so a full pipe cannot stall the process;
    // without capture, output goes to the console and the result is empty.
    String out = capture ? new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
    if (p.waitFor() != 0) throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd) + "\n" + out);
    return out;
  }

  static Document parse(byte[] data) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getNamespaceURI, getLocalName and lookupPrefix in
    // rewriteXml.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
  }

  static void write(Document doc, Path target) throws Exception {
    // A transformer without a stylesheet copies the DOM unchanged and encodes it as UTF-8.
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream out = Files.newOutputStream(target)) {
      t.transform(new DOMSource(doc), new StreamResult(out));
    }
  }

  static List<Element> children(Element e) {
    List<Element> list = new ArrayList<>();
    // Only element children are collected, in document order, and text and comments are skipped;
    // the list is a copy, so callers may change the tree while iterating.
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element el) list.add(el);
    return list;
  }

  static List<Element> elements(Element e, String tag) {
    // Matches the tag name as written, prefix included.
    return children(e).stream().filter(c -> c.getTagName().equals(tag)).collect(Collectors.toList());
  }
}
