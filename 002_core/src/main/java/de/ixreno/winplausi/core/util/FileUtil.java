package de.ixreno.winplausi.core.util;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileCopyUtils;

/**
 * Hilfsmethoden fuer Dateien im Dateisystem und im Klassenpfad.
 */
public final class FileUtil {

    /** Zeichensatz der Datendateien: wie beim Schreiben mit FileWriter der des Systems. */
    public static final Charset CHARSET = Charset.defaultCharset();

    public static final String FILE_SEPARATOR = File.separator;

    private FileUtil() {
        // Also stops instantiation through reflection.
        throw new AssertionError();
    }

    /**
     * Liest alle Zeilen einer Datei.
     *
     * @return die Zeilen oder null, wenn die Datei nicht gelesen werden kann
     */
    public static List<String> load(String path) {
        try {
            // Any IOException returns null, including bytes that are invalid for CHARSET.
            return Files.readAllLines(Paths.get(path), CHARSET);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Liest alle Zeilen einer Datei aus dem Klassenpfad (UTF-8).
     *
     * @throws FileLoaderException wenn die Datei fehlt
     */
    public static List<String> loadFromFileFromClassPath(String resource) {
        try (Reader reader = new InputStreamReader(getStreamFromClassPath(resource), StandardCharsets.UTF_8)) {
            // Accepts both \n and \r\n. split drops trailing empty lines, and an empty resource
            // still gives one empty string. The list is immutable.
            return List.of(FileCopyUtils.copyToString(reader).split("\\r?\\n"));
        } catch (IOException e) {
            throw new FileLoaderException(resource, e);
        }
    }

    /**
     * @throws FileLoaderException wenn die Datei im Klassenpfad fehlt
     */
    public static InputStream getStreamFromClassPath(String resource) {
        try {
            // The caller owns the stream and must close it.
            return new ClassPathResource(resource).getInputStream();
        } catch (IOException e) {
            throw new FileLoaderException(resource, e);
        }
    }

    public static boolean isWritable(String path) {
        return isWritable(new File(path));
    }

    public static boolean isWritable(File file) {
        return Files.isWritable(file.toPath());
    }

    public static Properties loadProperties(String path) throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            // Properties.load from a stream reads ISO 8859-1.
            props.load(in);
        }
        return props;
    }

    public static void saveProperties(Properties props, String path) throws IOException {
        try (OutputStream out = Files.newOutputStream(Paths.get(path))) {
            // With a null comment, store still writes its timestamp comment line.
            props.store(out, null);
        }
    }

    public static void write(String path, List<String> lines) {
        try {
            // Creates or truncates the file. The failure becomes an unchecked FileLoaderException.
            Files.write(Paths.get(path), lines, CHARSET);
        } catch (IOException e) {
            throw new FileLoaderException(path, e);
        }
    }

    /**
     * Oeffnet die Datei mit dem Programm, das der Desktop dafuer vorsieht.
     *
     * @throws FileNotFoundException wenn die Datei fehlt
     */
    public static void openFileWithDefaultEditor(String name) throws IOException {
        File file = new File(name);
        // Checked first so a missing file gives FileNotFoundException with the absolute path, not
        // the IllegalArgumentException from Desktop.open.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        Desktop.getDesktop().open(file);
    }

    public static boolean isFileExisting(String dir, String name) {
        return new File(dir, name).exists();
    }

    public static String getFilenameWithSuffix(File file, String suffix) {
        String name = file.getName();
        // Only the name is returned; the directory is dropped. The suffix check ignores case, e.g.
        // "ldw.CSV" stays as it is and "ldw" becomes "ldw.csv".
        return name.toLowerCase().endsWith(suffix.toLowerCase()) ? name : name + suffix;
    }

    /**
     * Haengt die Dateien aneinander und schreibt sie nach dir/name.
     */
    public static void concatFiles(File[] files, String dir, String name) throws IOException {
        Path target = Paths.get(dir, name);
        // The target is overwritten. Each line ends with TextUtils.LINE_SEPARATOR, so mixed line
        // ends become one kind and a last line without a line end gets one.
        try (Writer writer = Files.newBufferedWriter(target, CHARSET)) {
            for (File file : files) {
                for (String line : Files.readAllLines(file.toPath(), CHARSET)) {
                    writer.write(line);
                    writer.write(TextUtils.LINE_SEPARATOR);
                }
            }
        }
    }
}
