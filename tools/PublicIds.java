/*
 * Reads resource ids from R.java files and writes a public.xml that pins those same ids for the
 * resources the res folders define. It first collects a type/name to id map from each nested R
 * class, then scans the res folders for defined keys in the same type/name form. Last it writes id
 * items for ids only declared with @+id, then one public entry per R id whose key is defined.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes res/values/public.xml so that aapt gives every resource the id that the
 * project's R.java files hold. Only resources defined in the given res folders get an entry.
 * Usage: java PublicIds.java <out public.xml> <res dir>... -- <R.java>...
 */
public class PublicIds {
	private static final Pattern R_CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
	/**
	 * Only hex values match, so fields holding decimal values get no entry.
	 */
	private static final Pattern R_FIELD = Pattern.compile("int\\s+(\\w+)\\s*=\\s*0x([0-9a-fA-F]+)");
	/**
	 * Values-file tags that define a resource; group 2 holds the tag's attributes.
	 */
	private static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|integer|bool|array|plurals|attr|item|drawable)\\b([^>]*)>");
	private static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
	private static final Pattern TYPE = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");
	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws Exception {
		// Res dirs sit between args[0] and the separator, and R.java files follow it.
		int split = java.util.Arrays.asList(args).indexOf("--");
		Map<String, Integer> ids = new TreeMap<String, Integer>();
		for (int i = split + 1; i < args.length; i++) {
			String type = null;
			for (String line : Files.readAllLines(new File(args[i]).toPath(), StandardCharsets.UTF_8)) {
				Matcher c = R_CLASS.matcher(line);
				if (c.find() && !c.group(1).equals("R")) {
					type = c.group(1);
					continue;
				}
				Matcher f = R_FIELD.matcher(line);
				// Fields before any nested class and styleable fields are skipped.
				if (f.find() && type != null && !type.equals("styleable")) {
					// Parsed as long so hex ids with the top bit set still parse; the cast keeps
					// the low 32 bits.
					ids.put(type + "/" + f.group(1), (int) Long.parseLong(f.group(2), 16));
				}
			}
		}
		Set<String> defined = new TreeSet<String>();
		// R.java writes dots in resource names as underscores; keep the name as the values file has it
		Map<String, String> names = new TreeMap<String, String>();
		// ids that only layouts declare with @+id: aapt needs them as values before a public entry
		Set<String> layoutIds = new TreeSet<String>();
		for (int i = 1; i < split; i++) {
			File[] dirs = new File(args[i]).listFiles();
			if (dirs == null)
				continue;
			for (File dir : dirs) {
				// Qualifiers drop off, so "values-v21" counts as "values" and "drawable-hdpi" as
				// "drawable".
				String type = dir.getName().split("-")[0];
				File[] files = dir.listFiles();
				if (files == null)
					continue;
				for (File file : files) {
					if (file.getName().equals("public.xml"))
						continue;
					String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
					if (type.equals("values")) {
						Matcher v = VALUE.matcher(text);
						while (v.find()) {
							Matcher n = NAME.matcher(v.group(2));
							if (!n.find() || n.group(1).startsWith("android:"))
								continue;
							String kind = v.group(1);
							// An item takes its kind from its type attribute, and both array tags
							// share the R class "array".
							if (kind.equals("item")) {
								Matcher t = TYPE.matcher(v.group(2));
								if (!t.find())
									continue;
								kind = t.group(1);
							} else if (kind.endsWith("-array")) {
								kind = "array";
							}
							String key = kind + "/" + n.group(1).replace('.', '_');
							defined.add(key);
							names.put(key, n.group(1));
						}
					} else {
						// The regex cuts at the first dot, so "icon.9.png" in a drawable folder
						// becomes "drawable/icon".
						defined.add(type + "/" + file.getName().replaceAll("\\..*$", ""));
					}
					// Any xml file, values files included, may declare ids with @+id.
					if (file.getName().endsWith(".xml")) {
						Matcher id = NEW_ID.matcher(text);
						while (id.find())
							layoutIds.add("id/" + id.group(1));
					}
				}
			}
		}
		PrintWriter out = new PrintWriter(args[0], "UTF-8");
		out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.println("<resources>");
		// Ids a values file already defines need no extra item; the rest become defined once
		// written.
		layoutIds.removeAll(defined);
		for (String id : layoutIds)
			out.printf("    <item type=\"id\" name=\"%s\"/>%n", id.substring(3));
		defined.addAll(layoutIds);
		// Entries come out sorted by key because ids is a TreeMap, and R ids with no defined
		// resource are dropped.
		for (Map.Entry<String, Integer> e : ids.entrySet()) {
			if (!defined.contains(e.getKey()))
				continue;
			String[] tn = e.getKey().split("/");
			// Restores the dotted name, for example "style/Theme_App" back to "Theme.App".
			String name = names.containsKey(e.getKey()) ? names.get(e.getKey()) : tn[1];
			out.printf("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], name, e.getValue());
		}
		out.println("</resources>");
		out.close();
	}
}
