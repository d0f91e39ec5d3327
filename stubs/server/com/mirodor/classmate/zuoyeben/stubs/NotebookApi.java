/*
 * Part of the school server stand-in: the calls for the notebook's resources and files.
 *
 * Tables: resources (resourceId, resourceName, resourceType "1" board pages .. "4" file, classId,
 * creatorId = a teacherId of the teachers table, subjectId, textbookId, schemaId, chapterId, sectionId,
 * createTime, updateTime in epoch seconds, isShared, isDeleted) and resourceFiles (fileId,
 * resourceId, fileType, fileSuffix, fileName, thumbName for a page, ord). The files themselves are
 * made from the rows when the app asks for them: a page is a placeholder PNG, its thumbnail a small
 * one, any other file a few KB of text naming the resource.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class NotebookApi {
    /** Full page and thumbnail sizes of a board page. */
    static final int PAGE_WIDTH = 640;
    static final int PAGE_HEIGHT = 480;
    static final int THUMB_WIDTH = 64;
    static final int THUMB_HEIGHT = 48;

    private NotebookApi() {
    }

    static void register(final SchoolServer server) {
        // the resources of one class ("0": of all the user's classes) updated after lastUpdateTime
        server.userAction("StudentResource", "getResource", (request, userId) -> {
            List<String> classes = HomeApi.classesOf(server.data, userId);
            String classId = request.param("classId");
            if (!classId.equals("0") && !classes.contains(classId)) {
                return Request.fail("不是该班级的学生");
            }
            String creatorId = request.param("creatorId");
            long lastUpdateTime = number(request.param("lastUpdateTime"));
            JSONArray list = new JSONArray();
            for (JSONObject row : rows(server.data, "resources")) {
                String rowClass = row.optString("classId");
                if (!(classId.equals("0") ? classes.contains(rowClass) : classId.equals(rowClass))) {
                    continue;
                }
                if (!creatorId.isEmpty() && !creatorId.equals("-1") && !creatorId.equals(row.optString("creatorId"))) {
                    continue;
                }
                if (row.optLong("updateTime") <= lastUpdateTime) {
                    continue;
                }
                list.put(new JSONObject()
                        .put("resourceId", row.getInt("resourceId"))
                        .put("resourceName", row.getString("resourceName"))
                        .put("resourceType", row.getString("resourceType"))
                        .put("classId", rowClass)
                        .put("creatorId", row.getInt("creatorId"))
                        .put("subjectId", row.optInt("subjectId"))
                        .put("textId", row.optInt("textbookId"))
                        .put("schemaId", row.optInt("schemaId"))
                        .put("chapterId", row.optInt("chapterId"))
                        .put("sectionId", row.optInt("sectionId"))
                        .put("createTime", row.optInt("createTime"))
                        .put("updateTime", row.optInt("updateTime"))
                        .put("isShared", row.optInt("isShared"))
                        .put("isDeleted", row.optInt("isDeleted")));
            }
            // nothing newer than a list that the app got before: a message, so that it keeps that list
            return list.length() == 0 && lastUpdateTime > 0 ? Request.fail("没有新的资源")
                    : Request.ok().put("resourceList", list).toString();
        });

        // the files (the pages of a board resource) of one resource, with the urls they are served at
        server.userAction("StudentResource", "getResourceFile", (request, userId) -> {
            JSONObject resource = server.data.find("resources", "resourceId", request.param("resourceId"));
            if (resource == null || !HomeApi.classesOf(server.data, userId).contains(resource.optString("classId"))) {
                return Request.fail("资源不存在");
            }
            List<JSONObject> files = new ArrayList<JSONObject>(server.data.where("resourceFiles", "resourceId",
                    resource.getString("resourceId")));
            files.sort(Comparator.comparingInt((JSONObject f) -> f.optInt("ord")).thenComparingInt(f -> f.optInt("fileId")));
            JSONArray list = new JSONArray();
            for (JSONObject file : files) {
                String dir = "notebook/" + resource.getString("resourceId") + "/";
                String fileUrl = server.publish(dir + file.getString("fileName"), content(resource, file, false));
                String thumbName = file.optString("thumbName", "");
                String thumbUrl = thumbName.isEmpty() ? "" : server.publish(dir + thumbName, content(resource, file, true));
                list.put(new JSONObject()
                        .put("fileId", file.getInt("fileId"))
                        .put("fileType", file.getInt("fileType"))
                        .put("resourceId", resource.getInt("resourceId"))
                        .put("fileUrl", fileUrl)
                        .put("thumbFileUrl", thumbUrl)
                        .put("fileSuffix", file.getString("fileSuffix")));
            }
            return Request.ok().put("resourceFileList", list).toString();
        });
    }

    private static List<JSONObject> rows(ServerData data, String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        synchronized (data) {
            JSONArray all = data.table(table);
            for (int i = 0; i < all.length(); i++) {
                if (all.optJSONObject(i) != null) {
                    rows.add(all.optJSONObject(i));
                }
            }
        }
        return rows;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The bytes of a resource file: a PNG for a picture (page or thumbnail), otherwise text. */
    private static byte[] content(JSONObject resource, JSONObject file, boolean thumb) throws JSONException, IOException {
        String suffix = file.getString("fileSuffix").toLowerCase();
        if (thumb || suffix.equals("png") || suffix.equals("jpg")) {
            // a grey-blue page, a shade lighter for each next page
            int shade = 0x40 + (file.getInt("fileId") * 37) % 0x80;
            return png(thumb ? THUMB_WIDTH : PAGE_WIDTH, thumb ? THUMB_HEIGHT : PAGE_HEIGHT, shade, shade + 0x20, 0xE0);
        }
        StringBuilder text = new StringBuilder();
        String line = resource.getString("resourceName") + " (" + file.getString("fileName") + ")\n";
        while (text.length() < 12000) {
            text.append(line);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A PNG of one solid colour. */
    static byte[] png(int width, int height, int r, int g, int b) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) r;
                row[2 + x * 3] = (byte) g;
                row[3 + x * 3] = (byte) b;
            }
            for (int y = 0; y < height; y++) {
                out.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
