import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins the resource table to the committed R.java. Reads R.java and the resources that aapt found
 * (its -P output), writes values/public.xml with the R.java value of every defined resource and values/ids.xml
 * defining every R.id name. Arguments: R.java, defined.xml, output values folder.
 */
public class PinResources {
	public static void main(String[] args) throws Exception {
		Map<String, String> defined = new HashMap<>();
		Matcher d = Pattern.compile("<public type=\"(\\w+)\" name=\"([^\"]+)\"")
				.matcher(Files.readString(Path.of(args[1])));
		while (d.find()) {
			defined.put(d.group(1) + "/" + d.group(2).replace('.', '_'), d.group(2));
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		Pattern type = Pattern.compile("static final class (\\w+)");
		Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
		String current = null;
		for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
			Matcher t = type.matcher(line);
			if (t.find()) {
				current = t.group(1);
				continue;
			}
			Matcher f = field.matcher(line);
			if (current == null || current.equals("styleable") || !f.find()) {
				continue;
			}
			long value = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
			String name = defined.get(current + "/" + f.group(1));
			if (current.equals("id")) {
				name = f.group(1);
				ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
			}
			if (name != null) {
				pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", current, name, value));
			}
		}
		Files.writeString(Path.of(args[2], "public.xml"), pub.append("</resources>\n"));
		Files.writeString(Path.of(args[2], "ids.xml"), ids.append("</resources>\n"));
	}
}
