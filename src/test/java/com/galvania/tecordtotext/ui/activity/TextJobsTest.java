/*
 * Covers text to speech and the two ways of filling it: importing documents and reading text from
 * a picture. Shared ToolJobs helpers open activities from result intents, wait, and go back.
 * Synthesis leaves one cache file per piece plus one WAV joining them. Without VIP, only the first
 * 100 characters are read and saving opens the VIP screen. A VIP account, registered and logged in
 * against a stub server, gets every piece and a saved library row. Document import is checked with
 * text, Word and PDF files built on the spot, and OCR with a rendered picture.
 */
package com.galvania.tecordtotext.ui.activity;

import static com.galvania.tecordtotext.ui.activity.ToolJobs.await;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.back;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.home;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.idle;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.open;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.row;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.utils.HttpUtils;
import com.galvania.tecordtotext.utils.OtherUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** Text to speech with its VIP limits, documents into it, and picture OCR into it (J20-J22). */
@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {
    /** 13 sentences, 168 characters: the first 100 characters hold 8 pieces. */
    private static final String TEXT = "Hello there. ".repeat(12) + "Hello there.";

    /**
     * Stays null in tests that start no server, which is why stopServer checks it.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("tecordtotext.server");
    }

    /** The text typed and the convert button tapped; returns the synthesised pieces. */
    private static String[] synthesise(TextToVoiceActivity voice) throws Exception {
        ((EditText) voice.findViewById(R.id.body)).setText(TEXT);
        // The save button only becomes visible once synthesis has finished.
        voice.findViewById(R.id.btn).performClick();
        await(() -> voice.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        // The folder of per-piece audio files; the folder read next must hold exactly one joined
        // WAV.
        File pieces = new File(VoiceConstants.INSTANCE.getCACHE_PATH() + VoiceConstants.ToAudioTransfer_PATH);
        File[] wav = new File(VoiceConstants.INSTANCE.getCACHE_PATH() + VoiceConstants.ToAudio_PATH).listFiles();
        assertEquals(1, wav.length);
        long pcm = 0;
        // Sums the bytes of all pieces to compare with the joined file minus its 44-byte header.
        for (File f : pieces.listFiles()) pcm += f.length();
        assertEquals(44 + pcm, wav[0].length()); // the WAV holds every piece
        // The piece file names, whose count tells how many pieces were synthesised.
        return pieces.list();
    }

    @Test
    public void unpaidTextToSpeechReadsTheFirst100CharactersAndSaveOpensVip() throws Exception {
        HomeActivity home = home();
        IntentForResult toVoice = tap(home, home.findViewById(R.id.textToAudio));
        TextToVoiceActivity voice = open(TextToVoiceActivity.class, toVoice);
        // Without VIP, the button offers a preview limited to the first 100 characters.
        assertEquals("试听前100字", ((TextView) voice.findViewById(R.id.btn)).getText().toString());

        // Each "Hello there. " is 13 characters, so the 8th sentence starts at index 91, inside
        // the first 100, giving 8 pieces.
        assertEquals(8, synthesise(voice).length);
        voice.findViewById(R.id.save).performClick();
        // Saving without VIP starts the VIP screen and leaves this one open.
        assertEquals(VipActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!voice.isFinishing());
    }

    /**
     * Sends one request through the app's HttpUtils and polls until its callback fires. Success
     * returns the reply, and failure returns "failed " plus the message instead of throwing.
     */
    private static String call(String service, TreeMap<String, String> params) throws InterruptedException {
        AtomicReference<String> reply = new AtomicReference<>();
        HttpUtils.getData(params, service, new HttpUtils.RequestCallback() {
            public void onSuccess(String response) {
                reply.set(response);
            }

            public void onFailure(String msg, Exception e) {
                reply.set("failed " + msg);
            }
        });
        await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void vipTextToSpeechReadsAllAndSavesToTheLibrary() throws Exception {
        server = StubServer.start(0);
        System.setProperty("tecordtotext.server", server.baseUrl());
        TreeMap<String, String> p = new TreeMap<>();
        p.put("mobile", "13800000001");
        // Asks the stub for a registration code, which codeFor then reads back. The same map
        // carries the mobile number into registration.
        call("passport.regcode", p);
        p.put("code", server.codeFor("13800000001"));
        p.put("password", "secret123");
        call("passport.registerByMobile", p);
        // The account is made VIP on the stub before login, and isVip must report it once login
        // finishes.
        server.setVip("13800000001", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etUserPwd)).setText("secret123");
        ((CheckBox) login.findViewById(R.id.smooth_check_box)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        await(login::isFinishing);
        assertTrue(OtherUtils.isVip());

        HomeActivity home = home();
        IntentForResult toVoice = tap(home, home.findViewById(R.id.textToAudio));
        TextToVoiceActivity voice = open(TextToVoiceActivity.class, toVoice);
        // With VIP, all 13 sentences are synthesised.
        assertEquals(13, synthesise(voice).length);
        // The joined WAV's name and size are kept to compare against the copy made by saving.
        File cached = new File(VoiceConstants.INSTANCE.getCACHE_PATH() + VoiceConstants.ToAudio_PATH).listFiles()[0];
        voice.findViewById(R.id.save).performClick();
        await(voice::isFinishing);

        assertEquals(TextToVoiceActivity.Companion.getSAVE_CODE(), shadowOf(voice).getResultCode());
        File saved = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + cached.getName());
        assertEquals(cached.length(), saved.length());
        // The library row records the saved file's size.
        assertEquals(saved.length(), row(saved.getName()).getFile_size());
        // Going back delivers the save result to home, which then opens AudioToTextActivity with
        // the new row's id. The -1 default shows up if the extra is missing.
        back(home, toVoice, voice);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioToTextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(row(saved.getName()).getFile_id().longValue(), next.getLongExtra("file_id", -1));
    }

    @Test
    public void documentsAddTheirTextToTextToSpeech() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File txt = new File(dir, "note.txt");
        Files.write(txt.toPath(), "Plain words from a note.".getBytes(StandardCharsets.UTF_8));
        File docx = new File(dir, "letter.docx");
        // A minimal Word file: a zip holding only word/document.xml with one paragraph.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/"
                    + "wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>Words of a letter</w:t></w:r></w:p></w:body>"
                    + "</w:document>").getBytes(StandardCharsets.UTF_8));
        }
        File pdf = new File(dir, "paper.pdf");
        // A one-paragraph PDF written with iText.
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Words on paper"));
        document.close();

        TextToVoiceActivity voice = Robolectric.buildActivity(TextToVoiceActivity.class).setup().get();
        EditText body = voice.findViewById(R.id.body);
        // Each document in turn goes through the sample_text button, the importer and a faked file
        // pick, and its text is added to the body.
        for (File doc : new File[]{txt, docx, pdf}) {
            IntentForResult toImport = tap(voice, voice.findViewById(R.id.sample_text));
            ImportDocumentActivity importer = open(ImportDocumentActivity.class, toImport);
            IntentForResult toPick = tap(importer, importer.findViewById(R.id.btn));
            assertEquals(Intent.ACTION_GET_CONTENT, toPick.intent.getAction());
            // Stands in for the system file picker by returning the document's file URI.
            shadowOf(importer).receiveResult(toPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
            await(importer::isFinishing);
            assertEquals(ImportDocumentActivity.SUCCESS_BACK_CODE, shadowOf(importer).getResultCode());
            back(voice, toImport, importer);
        }
        String text = body.getText().toString();
        // The plain-text and Word text are joined with no separator; the PDF text is only checked
        // for containment.
        assertTrue(text, text.startsWith("Plain words from a note.Words of a letter"));
        assertTrue(text, text.contains("Words on paper"));
        // The counter shows the body's character count.
        assertEquals(String.valueOf(text.length()), ((TextView) voice.findViewById(R.id.textNum)).getText().toString());
    }

    /**
     * Native graphics mode is needed so that drawText actually puts pixels into the bitmap for
     * OCR.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureTextIsReadIntoTextToSpeech() throws Exception {
        // 900 × 220 white picture with 72-pixel black text drawn at x 40, baseline 140.
        Bitmap picture = Bitmap.createBitmap(900, 220, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(72);
        paint.setColor(Color.BLACK);
        canvas.drawText("GOOD MORNING", 40, 140, paint);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        HomeActivity home = home();
        home.findViewById(R.id.picToText).performClick();
        idle();
        // Tapping picToText starts CropActivity, which is built from that intent. It immediately
        // asks the gallery for a picture.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        IntentForResult toGallery = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        shadowOf(crop).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The crop button runs recognition on the picked picture.
        crop.findViewById(R.id.btn).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // Skips started intents without a component, such as the gallery pick, until the explicit
        // intent to the next screen appears.
        await(() -> {
            Intent started = shadowOf(crop).getNextStartedActivity(); // the gallery pick comes first
            if (started != null && started.getComponent() != null) next.set(started);
            return next.get() != null;
        });
        // That intent carries the recognised text, which appears in the body; only the two words
        // are checked, not the exact layout.
        TextToVoiceActivity voice = Robolectric.buildActivity(TextToVoiceActivity.class, next.get()).setup().get();
        String text = ((TextView) voice.findViewById(R.id.body)).getText().toString();
        assertTrue(text, text.contains("GOOD") && text.contains("MORNING"));
    }
}
