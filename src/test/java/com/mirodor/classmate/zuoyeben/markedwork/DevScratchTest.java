package com.mirodor.classmate.zuoyeben.markedwork;

import com.mirodor.classmate.zuoyeben.TestSupport;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.stubs.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DevScratchTest {
    @Test
    public void scratch() throws Exception {
        SchoolServer server = TestSupport.start();
        File zip = File.createTempFile("xyz", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("json.ini"));
            out.write("{\"answerList\":[]}".getBytes());
            out.closeEntry();
        }
        Map<String, String> p = new HashMap<>();
        p.put("tokenId", server.data.issueToken("1002"));
        p.put("assignmentId", "603");
        p.put("classId", "301");
        com.sun.net.httpserver.HttpServer hs = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        hs.createContext("/", ex -> {
            byte[] b = ex.getRequestBody().readAllBytes();
            System.out.println("DBGH " + ex.getRequestHeaders().entrySet() + "\nDBGB " + new String(b, 0, Math.min(600, b.length), "ISO-8859-1"));
            ex.sendResponseHeaders(200, 2); ex.getResponseBody().write("{}".getBytes()); ex.close();
        });
        hs.start();
        AppUtils.uploadFileForBody("http://127.0.0.1:" + hs.getAddress().getPort() + "/x", p, zip);
        server.route("/debug", "", req -> req.params.toString() + " files " + req.files.keySet());
        System.out.println("DBG0 " + AppUtils.uploadFileForBody(server.url() + "/debug", p, zip));
        try {
            System.out.println("DBG " + AppUtils.uploadFileForBody(server.url() + "/cloudmate/mobile/StudentAssignment.action?submitAssignAnswers=", p, zip));
        } catch (Throwable t) {
            System.out.println("DBG thrown " + t);
        }
        try {
            System.out.println("DBG2 " + AppUtils.uploadFile(server.url() + "/cloudmate/mobile/StudentAssignment.action?submitAssignAnswers=", p, zip));
        } catch (Throwable t) {
            System.out.println("DBG2 thrown " + t);
        }
    }
}
