/*
 * Runs PmartClient's snd command in a temporary installation, where PmartJeitaClient moves each
 * sent file into a local server folder. toSend() places files in snd with set modification times.
 * The tests check the join order and which files move to bak. They also check the sequence file,
 * line-end conversion round-tripped through rcv, the client command without -cp, retries, and
 * usage errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Installation inst;
	private static final String SERVER = "jeita/server/" + Installation.FILE_ID + "/";
	/**
	 * Both names are given in sorted order, as Installation.list returns them.
	 */
	private static final List<String> BOTH = Arrays.asList("SAMPLE01a", "SAMPLE01b");

	@Before
	public void setUp() throws Exception {
		inst = new Installation(tmp.getRoot().toPath());
	}

	private void toSend(String name, String text, long modified) throws Exception {
		inst.write("snd/" + name, text);
		new File(inst.dir.toFile(), "snd/" + name).setLastModified(modified);
	}

	@Test
	public void sndJoinsTheFilesOldestFirst() throws Exception {
		toSend("SAMPLE01a", "newer\n", 2_000_000_000_000L);
		toSend("SAMPLE01b", "older\n", 1_000_000_000_000L);
		// OTHERID1 does not start with SAMPLE01, so it is neither joined nor moved and stays in
		// snd.
		toSend("OTHERID1", "not this file ID\n", 1_000_000_000_000L);

		Installation.Run run = inst.client("snd", Installation.FILE_ID);
		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, run.out.contains("(I00000)"));
		// The joined file is named after the content type SAMPLE01. PmartJeitaClient adds ".1" as
		// the first free suffix in the server folder.
		assertEquals(Collections.singletonList("SAMPLE01.1"), inst.list(SERVER));
		assertEquals("older\nnewer\n", inst.read(SERVER + "SAMPLE01.1"));
		assertEquals(Collections.singletonList("OTHERID1"), inst.list("snd"));
		assertEquals(BOTH, inst.list("bak"));
		// jeita/send is empty because PmartJeitaClient moved the joined file out of it.
		assertEquals(Collections.emptyList(), inst.list("jeita/send"));
		assertTrue(inst.read("etc/PmartClient.seq").contains("\nSAMPLE01=00000001\n"));
		assertTrue(inst.read("log/PmartClient.log").contains("[trc]  SAMPLE01  00000001  SEND     OK\n"));

		// With no SAMPLE01 files left in snd, a second run gives I00002 and exit 2.
		run = inst.client("snd", Installation.FILE_ID);
		assertTrue(run.out, run.out.startsWith("(I00002)"));
		assertEquals(2, run.exit);
	}

	@Test
	public void sndWithDatatype1SendsCrLfAndRcvGivesTheSameBytesBack() throws Exception {
		inst.set("DATATYPE", "1");
		toSend("SAMPLE01a", "one\ntwo\n", 1_000_000_000_000L);
		assertEquals(0, inst.client("snd", Installation.FILE_ID).exit);
		// DATATYPE 1 makes the send turn each LF into CR LF. The following rcv takes sequence
		// 00000002 and turns them back into LF.
		assertEquals("one\r\ntwo\r\n", inst.read(SERVER + "SAMPLE01.1"));

		assertEquals(0, inst.client("rcv", Installation.FILE_ID).exit);
		assertEquals("one\ntwo\n", inst.read("rcv/SAMPLE0100000002"));
	}

	@Test
	public void withAnEmptyCLASSPATHTheJeitaClientIsStartedWithoutCp() throws Exception {
		// the JEITA client is then found on the CLASSPATH of the environment
		inst.write("etc/PmartProcess.conf", "JAVAPATH=" + Installation.JAVA + "\nCLASSPATH=\n");
		// jeitaClientCommand leaves out "-cp" when CLASSPATH is empty, so the child java finds
		// PmartJeitaClient through this environment variable.
		inst.env.put("CLASSPATH", Installation.location(PmartJeitaClient.class));
		toSend("SAMPLE01a", "one\n", 1_000_000_000_000L);
		assertEquals(0, inst.client("snd", Installation.FILE_ID).exit);
		assertEquals(0, inst.client("rcv", Installation.FILE_ID).exit);
		assertEquals("one\n", inst.read("rcv/SAMPLE0100000002"));
	}

	@Test
	public void sndStopsOnAFileLeftAndRetriesWhileTheServerCannotBeReached() throws Exception {
		toSend("SAMPLE01a", "a\n", 1_000_000_000_000L);
		toSend("SAMPLE01b", "b\n", 1_000_000_000_000L);
		// A file left in jeita/send makes snd stop with E00046 before sending, so both SAMPLE01
		// files are still in snd for the second part.
		inst.write("jeita/send/left", "x");
		Installation.Run run = inst.client("snd", Installation.FILE_ID);
		assertTrue(run.out, run.out.startsWith("(E00046)"));
		assertEquals(2, run.exit);

		new File(inst.dir.toFile(), "jeita/send/left").delete();
		inst.set("RETRY", "1");
		inst.set("RETRYTIME", "0");
		new File(inst.dir.toFile(), SERVER).delete();
		new File(inst.dir.toFile(), "jeita/server").delete();
		// Without the server folders the client reports 30, and PutData returns -2, so one retry
		// follows.
		run = inst.client("snd", Installation.FILE_ID);
		assertTrue(run.out, run.out.contains("retry ...\n") && run.out.contains("(E00031)"));
		assertEquals(1, run.exit);
		// The joined file is deleted after each failed try, so jeita/send is empty and the
		// originals stay in snd.
		assertEquals(Collections.emptyList(), inst.list("jeita/send"));
		assertEquals(BOTH, inst.list("snd"));
		assertTrue(inst.read("etc/PmartClient.seq").contains("\nSAMPLE01=00000002\n"));
	}

	@Test
	public void usageMistakesExit2() throws Exception {
		String[][] cases = {
			{ "Usage", inst.conf(), "snd" },
			{ "Usage", inst.conf(), "snd", Installation.FILE_ID, "00000001", "x" },
			{ "ERROR : fileid is not 8 characters", inst.conf(), "snd", "SAMPLE1" },
			{ "ERROR : configfile is not full path", "etc/PmartClient.conf", "snd", Installation.FILE_ID },
			{ "(I00001)", inst.conf(), "xyz", Installation.FILE_ID },
		};
		for (String[] c : cases) {
			// Each case is the expected text followed by the raw arguments, with no config
			// prepended, which lets one case pass a relative config path.
			Installation.Run run = inst.run("PmartClient", Arrays.copyOfRange(c, 1, c.length));
			assertTrue(String.join(" ", c) + ": " + run.out, run.out.contains(c[0]));
			assertEquals(String.join(" ", c), 2, run.exit);
		}
	}
}
