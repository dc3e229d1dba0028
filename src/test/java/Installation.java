import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An installation of the client in a temporary folder: the shipped etc/ files, the run folders
 * and a process config that starts the stand-in JEITA client; the programs run in child JVMs
 * with that folder as their working directory.
 */
class Installation {

	static final String FILE_ID = "SAMPLE01";
	static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

	final Path dir;
	/** Environment variables set for the programs that run() starts. */
	final Map<String, String> env = new HashMap<>();

	/** The output and exit code of one run. */
	static class Run {
		final String out;
		final int exit;
		Run(String out, int exit) { this.out = out; this.exit = exit; }
	}

	Installation(Path dir) throws IOException {
		this.dir = dir;
		Files.createDirectories(dir.resolve("etc"));
		for (String name : new String[] { "PmartClient.conf", "PmartClient.properties", "MSGFILE.txt", "PmartJeitaClient.xml" }) {
			Files.copy(Paths.get("etc", name), dir.resolve("etc").resolve(name));
		}
		write("etc/PmartClient.seq", "# file ID=last sequence number\n" + FILE_ID + "=00000000\n");
		write("etc/PmartProcess.conf", "JAVAPATH=" + JAVA + "\nCLASSPATH=" + location(PmartJeitaClient.class) + "\n");
		for (String folder : new String[] { "log", "rcv", "snd", "bak", "jeita/send", "jeita/receive", "jeita/server/" + FILE_ID }) {
			Files.createDirectories(dir.resolve(folder));
		}
	}

	static String location(Class<?> c) {
		try {
			return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The absolute path of the config, as the programs take it. */
	String conf() {
		return dir.resolve("etc/PmartClient.conf").toString();
	}

	/** Sets one key of etc/PmartClient.conf. */
	void set(String key, String value) throws IOException {
		write("etc/PmartClient.conf", read("etc/PmartClient.conf").replaceAll("(?m)^" + key + "=.*$", key + "=" + value));
	}

	void write(String file, String text) throws IOException {
		Files.write(dir.resolve(file), text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String file) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
	}

	/** The names in a folder of the installation, sorted. */
	List<String> list(String folder) {
		String[] names = dir.resolve(folder).toFile().list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** Runs a program's main class with its arguments, as a user starts it. */
	Run run(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-cp",
				location(PmartClient.class) + File.pathSeparator + location(org.apache.log4j.Category.class), mainClass));
		command.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Run(out, p.waitFor());
	}

	/** Runs PmartClient with the installation's config. */
	Run client(String... args) throws Exception {
		String[] all = new String[args.length + 1];
		all[0] = conf();
		System.arraycopy(args, 0, all, 1, args.length);
		return run("PmartClient", all);
	}
}
