/*
 * Runs PmartClient's rcv and rcm commands in a temporary installation whose server is a local
 * folder served by PmartJeitaClient. waiting() puts a file in the server folder with a set
 * modification time. The tests check the joined receive file, the sequence file, the trace log and
 * the exit code. Exit 0 is expected on success, 1 when retries run out, and 2 on other errors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReceiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Installation inst;
	private static final String SERVER = "jeita/server/" + Installation.FILE_ID + "/";

	@Before
	public void setUp() throws Exception {
		inst = new Installation(tmp.getRoot().toPath());
	}

	private void waiting(String name, String text, long modified) throws Exception {
		inst.write(SERVER + name, text);
		// The time is set after writing, because writing the file updates its modification time.
		new File(inst.dir.toFile(), SERVER + name).setLastModified(modified);
	}

	@Test
	public void rcvJoinsTheWaitingFilesOldestFirst() throws Exception {
		// File a sorts first by name but is newer, so the joined file must start with b's text.
		waiting("a", "newer\n", 2_000_000_000_000L);
		waiting("b", "older\n", 1_000_000_000_000L);

		Installation.Run run = inst.client("rcv", Installation.FILE_ID);
		assertEquals(run.out, 0, run.exit);
		assertTrue(run.out, run.out.contains("(I00000)"));
		assertEquals("older\nnewer\n", inst.read("rcv/SAMPLE0100000001"));
		assertEquals(Collections.singletonList("SAMPLE0100000001"), inst.list("rcv"));
		assertEquals(Collections.emptyList(), inst.list(SERVER));
		assertTrue(inst.read("etc/PmartClient.seq").contains("\nSAMPLE01=00000001\n"));
		String log = inst.read("log/PmartClient.log");
		for (String step : new String[] { "GET_SEQ", "GET_DATA", "DEL_DATA" }) {
			assertTrue(log, log.matches("(?s).*\\[trc\\]  SAMPLE01  00000001  " + step + " +OK\n.*"));
		}
	}

	@Test
	public void rcvOfNothingAndOfConvertedData() throws Exception {
		assertEquals(0, inst.client("rcv", Installation.FILE_ID).exit);
		// With nothing waiting, rcv still creates an empty file named after the file ID plus
		// sequence 00000001.
		assertEquals("", inst.read("rcv/SAMPLE0100000001"));

		inst.set("DELFILEZERO", "true");
		// With DELFILEZERO=true the second empty receive, 00000002, leaves no file, so rcv still
		// holds only the first one.
		assertEquals(0, inst.client("rcv", Installation.FILE_ID).exit);
		assertEquals(Collections.singletonList("SAMPLE0100000001"), inst.list("rcv"));

		inst.set("DATATYPE", "1");
		waiting("a", "one\r\ntwo\r\n", 1_000_000_000_000L);
		assertEquals(0, inst.client("rcv", Installation.FILE_ID).exit);
		// This third run takes sequence 00000003, and DATATYPE 1 turns each CR LF back into LF.
		assertEquals("one\ntwo\n", inst.read("rcv/SAMPLE0100000003"));
	}

	@Test
	public void rcvRetriesWhileTheServerCannotBeReached() throws Exception {
		inst.set("RETRY", "1");
		inst.set("RETRYTIME", "0");
		// Removing the server folders makes PmartJeitaClient report status 30, the status treated
		// as retryable.
		new File(inst.dir.toFile(), SERVER).delete();
		new File(inst.dir.toFile(), "jeita/server").delete();

		Installation.Run run = inst.client("rcv", Installation.FILE_ID);
		assertTrue(run.out, run.out.contains("retry ...\n") && run.out.contains("(E00031)"));
		assertEquals(1, run.exit);
		// After the try and its one retry, the sequence file holds 00000002 and no receive file is
		// left.
		assertTrue(inst.read("etc/PmartClient.seq").contains("\nSAMPLE01=00000002\n"));
		assertEquals(Collections.emptyList(), inst.list("rcv"));
	}

	@Test
	public void rcvErrorsExit2() throws Exception {
		inst.write("etc/PmartClient.seq", "SAMPLE01=00000000\nUNKNOWN1=00000000\n");
		// UNKNOWN1 has a sequence entry but no server folder, so the client reports 22, which
		// shows as E00024.
		Installation.Run run = inst.client("rcv", "UNKNOWN1");
		assertTrue(run.out, run.out.contains("(E00024)"));
		assertEquals(2, run.exit);

		// NOSEQNUM has no line in the sequence file, so the run fails with E00013 before anything
		// else is printed.
		run = inst.client("rcv", "NOSEQNUM");
		assertTrue(run.out, run.out.startsWith("(E00013)"));
		assertEquals(2, run.exit);

		// A file already in jeita/receive stops the run with E00047.
		inst.write("jeita/receive/left", "x");
		run = inst.client("rcv", Installation.FILE_ID);
		assertTrue(run.out, run.out.startsWith("(E00047)"));
		assertEquals(2, run.exit);

		inst.write(".lock.PmartClient", "");
		run = inst.client("rcv", Installation.FILE_ID);
		assertTrue(run.out, run.out.startsWith("(E00042)"));
		assertEquals(2, run.exit);
		// the lock belongs to the run that made it
		assertTrue(new File(inst.dir.toFile(), ".lock.PmartClient").exists());
		// Only the UNKNOWN1 run advanced its number. The later runs failed before SAMPLE01 was
		// advanced, so it stays 00000000.
		assertEquals(Arrays.asList("SAMPLE01=00000000", "UNKNOWN1=00000001"), Arrays.asList(inst.read("etc/PmartClient.seq").split("\n")));
	}

	@Test
	public void rcmOnlyLogsI00009() throws Exception {
		String seq = inst.read("etc/PmartClient.seq");
		// rcm with a sequence number only logs I00009. The sequence file and the rcv folder stay
		// as they were.
		Installation.Run run = inst.client("rcm", Installation.FILE_ID, "00000005");
		assertEquals("(I00000) Completed\n", run.out);
		assertEquals(0, run.exit);
		assertTrue(inst.read("log/PmartClient.log").contains("[trc]  SAMPLE01            (I00009) Receive re-request (rcm) accepted\n"));
		assertEquals(seq, inst.read("etc/PmartClient.seq"));
		assertEquals(Collections.emptyList(), inst.list("rcv"));
	}
}
