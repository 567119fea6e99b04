/*
 * Part of the shop server stand-in: builds the menu download that the real server keeps. The zip
 * holds PizzaApp.sqlite, made with SQLite from the SQL text of stubs/server/data/menu.sql (and any
 * statement a caller adds), and the pictures the app reads: image/category/<category_image> and
 * image/product/110|440/<id>s<size>c0.00i.jpg. Each picture is a plain placeholder, one solid
 * circle whose colour follows the id.
 */
package shopserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class MenuPackage {

    static final String ZIP_NAME = "PizzaApp.zip";
    static final String DATABASE_NAME = "PizzaApp.sqlite";

    private final Path sqlFile;
    private final List<String> addedSql = new ArrayList<>();
    private byte[] zip;
    private String zipKey;
    private Set<Integer> productIds;

    MenuPackage(Path sqlFile) {
        this.sqlFile = sqlFile;
    }

    synchronized void reset() {
        addedSql.clear();
        zip = null;
    }

    synchronized void addSql(String sql) {
        addedSql.add(sql);
        zip = null;
    }

    /** The zip of the menu at this version, built again when the version or the SQL changed. */
    synchronized byte[] zip(int version) throws IOException, SQLException {
        String key = version + "|" + addedSql;
        if (zip == null || !key.equals(zipKey)) {
            zip = build(version);
            zipKey = key;
        }
        return zip;
    }

    synchronized Set<Integer> productIds(int version) throws IOException, SQLException {
        zip(version);
        return productIds;
    }

    private byte[] build(int version) throws IOException, SQLException {
        Path dir = Files.createTempDirectory("menu");
        Path database = dir.resolve(DATABASE_NAME);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            List<String> categoryImages = new ArrayList<>();
            Set<Integer> ids = new HashSet<>();
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + database);
                 Statement st = db.createStatement()) {
                for (String sql : Files.readString(sqlFile, StandardCharsets.UTF_8).split(";\\s*\\n")) {
                    if (!sql.replaceAll("--.*", "").isBlank()) {
                        st.execute(sql);
                    }
                }
                for (String sql : addedSql) {
                    st.execute(sql);
                }
                st.execute("PRAGMA user_version = " + version);
                try (ResultSet rs = st.executeQuery("SELECT category_image FROM pizza_category")) {
                    while (rs.next()) {
                        categoryImages.add(rs.getString(1));
                    }
                }
                try (ResultSet rs = st.executeQuery("SELECT _id FROM pizza_products")) {
                    while (rs.next()) {
                        ids.add(rs.getInt(1));
                    }
                }
            }
            add(out, DATABASE_NAME, Files.readAllBytes(database));
            for (int i = 0; i < categoryImages.size(); i++) {
                add(out, "image/category/" + categoryImages.get(i), picture(120, i));
            }
            for (int id : ids) {
                for (int size : new int[] {110, 440}) {
                    add(out, "image/product/" + size + "/" + id + "s" + size + "c0.00i.jpg", picture(size, id));
                }
            }
            productIds = ids;
        } finally {
            Files.deleteIfExists(database);
            Files.deleteIfExists(dir);
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /** A size x size JPEG: one solid circle on white, its colour chosen by seed. */
    static byte[] picture(int size, int seed) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor((seed * 0.13f) % 1f, 0.8f, 0.85f));
        g.fillOval(size / 10, size / 10, size * 8 / 10, size * 8 / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

}
