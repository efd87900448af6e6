package processing.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import uk.co.xfactorylibrarians.coremidi4j.CoreMidiDeviceProvider;

/**
 * Test helper: the program started as a child process (its own Global state and System.exit),
 * with a home folder of its own, driven through ProgramChild's standard input and read through
 * the lines it prints (the stand-ins' "controller <- ..." / "instrument <- ..." and the
 * harness answers).
 */
final class Program implements AutoCloseable {
	static final String CONTROLLER = "Controller stand-in", INSTRUMENT = "Instrument stand-in";
	final Path home;
	final Process process;
	final List<String> lines = new ArrayList<>();
	final PrintWriter in;

	Program(Path home, String... args) throws IOException {
		this.home = home;
		String cp = codeSource(PApplet.class) + File.pathSeparator + codeSource(Program.class)
				+ File.pathSeparator + codeSource(CoreMidiDeviceProvider.class);
		Path log = Path.of("target", "program-logs");
		Files.createDirectories(log);
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", cp, "-Duser.home=" + home, "processing.core.ProgramChild"));
		command.addAll(List.of(args));
		process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectInput(ProcessBuilder.Redirect.PIPE).start();
		in = new PrintWriter(process.getOutputStream(), true);
		PrintWriter logFile = new PrintWriter(Files.newBufferedWriter(log.resolve(home.getFileName() + ".log")), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					logFile.println(line);
					synchronized (lines) {
						lines.add(line);
						lines.notifyAll();
					}
				}
			} catch (IOException e) {
				// process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** The program with a settings.ini for this controller on the stand-ins, already started. */
	static Program started(String controller, String... settings) throws Exception {
		Path home = home();
		writeSettings(home, controller, settings);
		Program p = new Program(home);
		p.await("harness: started", 60);
		return p;
	}

	static Path home() throws IOException {
		return Files.createTempDirectory("home");
	}

	static Path folder(Path home) {
		return home.resolve("KordsKontrol");
	}

	/**
	 * Writes settings.ini through the program's own writer, with the controller on the
	 * controller stand-in, the instrument stand-in on toOUT and fromOUT, no walk-through, then
	 * the given "key=value" lines in place of the written ones.
	 */
	static void writeSettings(Path home, String controller, String... settings) throws IOException {
		Files.createDirectories(folder(home));
		Global.kordsKontrolFolder = folder(home).toString();
		Global.controller = controller;
		Global.fromCT = CONTROLLER;
		Global.toCT = CONTROLLER;
		Global.fromOUT = INSTRUMENT;
		Global.toOUT = INSTRUMENT;
		WriteUserSettings.write(false, false, false);
		Path file = folder(home).resolve("settings.ini");
		List<String> text = Files.readAllLines(file);
		List<String> all = new ArrayList<>(List.of("showWalkThroughGuide=0"));
		all.addAll(List.of(settings));
		for (String setting : all) {
			String key = setting.substring(0, setting.indexOf('=') + 1);
			text.replaceAll(l -> l.startsWith(key) ? setting + "~" : l);
		}
		Files.write(file, text);
	}

	void send(String line) {
		in.println(line);
	}

	int mark() {
		synchronized (lines) {
			return lines.size();
		}
	}

	/** The first line from index from on that matches regex, waiting up to seconds for it. */
	String await(int from, String regex, double seconds) throws InterruptedException {
		Pattern p = Pattern.compile(regex);
		long end = System.nanoTime() + (long) (seconds * 1e9);
		synchronized (lines) {
			for (int i = from;; i++) {
				while (i >= lines.size()) {
					long left = end - System.nanoTime();
					if (left <= 0)
						throw new AssertionError("no line matching " + regex + " in " + lines.subList(from, lines.size()));
					TimeUnit.NANOSECONDS.timedWait(lines, left);
				}
				if (p.matcher(lines.get(i)).find())
					return lines.get(i);
			}
		}
	}

	String await(String regex, double seconds) throws InterruptedException {
		return await(0, regex, seconds);
	}

	/** Sends a line, then waits for a reply matching regex printed after it. */
	String ask(String line, String regex) throws InterruptedException {
		int from = mark();
		send(line);
		return await(from, regex, 20);
	}

	/** The lines printed from index from on that match regex. */
	List<String> since(int from, String regex) {
		Pattern p = Pattern.compile(regex);
		List<String> found = new ArrayList<>();
		synchronized (lines) {
			for (String l : lines.subList(from, lines.size()))
				if (p.matcher(l).find())
					found.add(l);
		}
		return found;
	}

	/** The console window's text, as the user reads it. */
	List<String> console() throws InterruptedException {
		int from = mark();
		send("console");
		await(from, "^harness: end console", 20);
		return since(from, "^console: ");
	}

	/** Sends a harness command until its answer holds expected (a window may not be shown yet). */
	void retry(String command, String expected) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (ask(command, "^harness: ").contains(expected))
				return;
			Thread.sleep(200);
		}
		throw new AssertionError(command + ": no " + expected);
	}

	/** Waits until the program has handled every line sent before; returns the mark after them. */
	int sync() throws InterruptedException {
		ask("titles", "^harness: end titles");
		return mark();
	}

	/** The first console line starting with start, waiting up to 20 s for it. */
	String consoleLine(String start) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (String line : console())
				if (line.startsWith(start))
					return line;
			Thread.sleep(200);
		}
		throw new AssertionError("no console line " + start);
	}

	boolean exited(double seconds) throws InterruptedException {
		return process.waitFor((long) (seconds * 1000), TimeUnit.MILLISECONDS);
	}

	private static String codeSource(Class<?> c) {
		try {
			return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void close() {
		process.destroyForcibly();
	}
}
