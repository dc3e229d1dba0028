/*
 * Runs LogExtract and LogDelete as child JVMs against a prepared log. The log holds one trc line
 * and one err line for each of two dates, and the later err line is followed by a multi-line stack
 * trace. The tests check extraction by type and by date, deletion up to a date, and argument
 * mistakes. Each is checked by printed output, exit code and what remains in the log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Installation inst;

	/**
	 * Each date has exactly one trc line and one err line, so every type and date filter below
	 * selects a known subset.
	 */
	private static final String TRC_16 = "2026-12-16 09:00:00,000 INFO    [trc]  SAMPLE01  00000001  SEND     OK";
	private static final String ERR_16 = "2026-12-16 09:00:01,000 ERROR   [err]  SAMPLE01  00000001  (E00021) Send failed";
	private static final String TRC_17 = "2026-12-17 10:00:00,000 INFO    [trc]  SAMPLE01  00000002  GET_DATA     OK";
	private static final String ERR_17 = "2026-12-17 10:00:01,000 ERROR   [err]  SAMPLE01  00000002  STACKTRACE : java.io.IOException: Cannot run program";
	// the rest of the stack trace that ERR_17 starts, as PmartClient writes it
	private static final String TRACE_17 = "\tat java.base/java.lang.ProcessBuilder.start(ProcessBuilder.java:1110)\n"
			+ "Caused by: java.io.IOException: error=2, No such file or directory\n\t... 3 more\n\n";

	@Before
	public void setUp() throws Exception {
		inst = new Installation(tmp.getRoot().toPath());
		inst.write("log/PmartClient.log", TRC_16 + "\n" + ERR_16 + "\n" + TRC_17 + "\n" + ERR_17 + "\n" + TRACE_17);
	}

	@Test
	public void logExtractPrintsTheLinesOfOneType() throws Exception {
		Installation.Run run = inst.run("LogExtract", inst.conf(), "trc");
		// Without a date both trc lines are printed. With 2026-12-17 only ERR_17 is printed,
		// without the trace lines that follow it.
		assertEquals("start...\n" + TRC_16 + "\n" + TRC_17 + "\n(I00006) Log extract ended\n", run.out);
		assertEquals(0, run.exit);

		run = inst.run("LogExtract", inst.conf(), "err", "2026-12-17");
		assertEquals("start...\n" + ERR_17 + "\n(I00006) Log extract ended\n", run.out);
		assertEquals(0, run.exit);
	}

	@Test
	public void logDeleteKeepsTheLinesAfterTheDate() throws Exception {
		// The date is inclusive: both 2026-12-16 lines are removed.
		Installation.Run run = inst.run("LogDelete", inst.conf(), "2026-12-16");
		assertTrue(run.out, run.out.endsWith("(I00005) Log lines up to the date deleted\n"));
		assertEquals(0, run.exit);
		// the stack trace goes with the line that starts it
		assertEquals(TRC_17 + "\n" + ERR_17 + "\n" + TRACE_17, inst.read("log/PmartClient.log"));
	}

	@Test
	public void mistakesPrintTheirMessageAndExit1() throws Exception {
		String[][] cases = {
			{ "(I00003)", "LogExtract" },
			{ "(I00003)", "LogExtract", "trc", "2026-12-17", "x" },
			{ "(E00032)", "LogExtract", "abc" },
			{ "(E00036)", "LogExtract", "trc", "2026-13-01" },
			{ "(E00034)", "LogExtract", "trc", "2026/12/01" },
			{ "(I00004)", "LogDelete" },
			{ "(I00004)", "LogDelete", "2026-12-17", "x" },
			{ "(E00036)", "LogDelete", "2026-13-01" },
			{ "(E00034)", "LogDelete", "2026/12/01" },
		};
		for (String[] c : cases) {
			// Each case is an expected output prefix, then the program, then its arguments. The
			// config path is put first, so {"(E00032)", "LogExtract", "abc"} runs "LogExtract conf
			// abc".
			String[] args = new String[c.length - 1];
			args[0] = inst.conf();
			System.arraycopy(c, 2, args, 1, c.length - 2);
			Installation.Run run = inst.run(c[1], args);
			assertTrue(String.join(" ", c) + ": " + run.out, run.out.startsWith(c[0]));
			assertEquals(String.join(" ", c), 1, run.exit);
		}
		// The log still starts with TRC_16, so none of the mistaken LogDelete runs removed
		// anything.
		assertEquals(TRC_16, inst.read("log/PmartClient.log").split("\n")[0]);
	}
}
