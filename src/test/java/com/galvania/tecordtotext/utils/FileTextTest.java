/*
 * Builds small documents in the app's cache and checks that FileTextUtils.getFileText picks its
 * reader by extension. A .txt file comes back word for word, a .docx made as a minimal zip is read
 * from word/document.xml, and a two-page PDF written with iText yields both pages. Any other
 * extension yields an empty string. The last test checks ZipCompressImpl.extract, which docx
 * reading rests on: it must keep nested folders and write nothing outside the target for a "../"
 * entry.
 */
package com.galvania.tecordtotext.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvania.tecordtotext.bean.ResultBean;
import com.galvania.tecordtotext.utils.tar.ZipCompressImpl;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

/** Text of the documents the user imports (txt, docx, pdf), and the unzipping docx rests on. */
@RunWith(RobolectricTestRunner.class)
public class FileTextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test file lives in the app's cache folder.
     */
    private File file(String name) {
        return new File(app.getCacheDir(), name);
    }

    /**
     * Takes arguments in name, text pairs, so an odd count throws at i + 1. try-with-resources
     * closes the stream, which writes the zip's central directory.
     */
    private static void zip(File out, String... namesAndTexts) throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(out))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                z.putNextEntry(new ZipEntry(namesAndTexts[i]));
                z.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
    }

    @Test
    public void txtDocxAndPdfAreReadByTheirExtension() throws Exception {
        // The upper-case extension checks that matching ignores case.
        File txt = file("note.TXT");
        Files.write(txt.toPath(), "第一行\n第二行".getBytes(StandardCharsets.UTF_8));
        assertEquals("第一行\n第二行", FileTextUtils.INSTANCE.getFileText(app, txt.getPath()));

        File docx = file("report.docx");
        // A docx holding only a content-types entry and the document part is enough for the
        // reader.
        zip(docx, "[Content_Types].xml", "<Types/>",
                "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                        + "<w:body><w:p><w:r><w:t>Hello</w:t></w:r><w:r><w:t>world</w:t></w:r></w:p></w:body></w:document>");
        // Each text run is followed by a tab, so two runs give "Hello\tworld\t".
        assertEquals("Hello\tworld\t", FileTextUtils.INSTANCE.getFileText(app, docx.getPath()));

        File pdf = file("slides.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        doc.add(new Paragraph("Page one text"));
        doc.newPage();
        doc.add(new Paragraph("Page two text"));
        doc.close();
        String text = FileTextUtils.INSTANCE.getFileText(app, pdf.getPath());
        // Only containment is asserted, and the extracted text is used as the failure message.
        // Text after the page break must be present too.
        assertTrue(text, text.contains("Page one text") && text.contains("Page two text"));

        // song.mp3 is never created, and its extension alone decides the empty result.
        assertEquals("", FileTextUtils.INSTANCE.getFileText(app, file("song.mp3").getPath()));
    }

    @Test
    public void longTxtKeepsItsIndentsAndLineEnds() throws Exception {
        File txt = file("poem.txt");
        // Each line is 23 characters, so 100 lines make 2300. The first 1024-character chunk ends
        // 12 characters into the 45th line, so the chunk edges fall mid-line.
        String text = "    a line of the poem\n".repeat(100); // 2300 characters, read in 1024-char chunks
        Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Exact equality shows leading spaces and every line end survive the chunked reading.
        assertEquals(text, FileTextUtils.INSTANCE.getFileText(app, txt.getPath()));
    }

    @Test
    public void zipIsUnpackedWithItsFoldersAndNothingOutsideTheTarget() throws Exception {
        File archive = file("in.zip");
        // Resolved against out, "../escape.txt" would land at cache/escape.txt, the file checked
        // at the end.
        zip(archive, "a.txt", "alpha", "sub/deep/b.txt", "beta", "../escape.txt", "x");
        File out = file("out");
        // A one-element array holds the result because the lambda can only capture effectively
        // final variables.
        ResultBean[] result = new ResultBean[1];
        // The callback is a Kotlin function type returning Unit, so the Java lambda returns
        // Unit.INSTANCE.
        new ZipCompressImpl().extract(archive.getPath(), out.getPath(), null, r -> {
            result[0] = r;
            return Unit.INSTANCE;
        });
        // Read right after extract returns, so the callback must already have run by then.
        assertTrue(result[0].isComplete() && result[0].isSuccess());
        assertEquals("", result[0].getMsg());
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta", new String(Files.readAllBytes(new File(out, "sub/deep/b.txt").toPath()), StandardCharsets.UTF_8));
        // The "../" entry must not be written beside the target folder.
        assertFalse(file("escape.txt").exists());
    }
}
