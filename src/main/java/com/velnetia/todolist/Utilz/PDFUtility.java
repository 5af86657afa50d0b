/*
 * Builds a PDF report of notes and hands it to a send intent. createPDF opens an A4 document in
 * the app's private files directory, writes a centred title, and fills a four-column table through
 * the cell helpers. It then closes the document and shares it through a content URI. The document
 * and table fields are shared state: setTitle needs document and the cell helpers need table, so
 * both only work after createPDF has assigned them. Each row's column spans must add up to four so
 * cells line up under the headings.
 */
package com.velnetia.todolist.Utilz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.pdfmaker.PDFMaker;
import com.velnetia.todolist.models.NotesModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFUtility {

    /**
     * Text sizes and cell geometry shared by every cell helper; the height and padding are in PDF
     * points.
     */
    int fontSize = 10;
    int titleFontSize = 14;
    float cellMinimumHeight = 15f;
    float cellPadding = 5;
    /**
     * Assigned by createPDF and then read by setTitle and the cell helpers; both stay null until
     * the first createPDF call.
     */
    PdfPTable table = null;
    Document document = null;

    /**
     * Returns the target path even when generation fails, because the catch only closes the
     * document and shows an alert. Each getDateAdded value must be a decimal millisecond string;
     * otherwise Long.parseLong throws and the report stops at that note.
     */
    public String createPDF(Context context, List<NotesModel> notesModelList, String listType) {
        String root = context.getFilesDir().getAbsolutePath();

        // The name keeps only the day, so every report made on the same day goes to the same file:
        // UltimateTodoListReport_ followed by eight digits for year, month and day.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String s = df.format(date);
        String targetPdf = root + "/UltimateTodoListReport_" + s + ".pdf";
        try {
            Rectangle rect = new Rectangle(PageSize.A4);
            document = new Document(rect, 10, 10, 10, 10);
            // The writer is attached before open so that everything added afterwards is written to
            // the file.
            PdfWriter.getInstance(document, new FileOutputStream(targetPdf));

            document.open();
            setTitle(listType + " List");
            // The first row is the generation date spanning all four columns, followed by headings
            // spanning 1, 2 and 1, which again total four.
            table = new PdfPTable(4);
            table.setWidthPercentage(70);

            addRowsWithColSpan(Tools.getFormattedDateEvent(new Date().getTime()), 4);
            addHeadingWithColSpan("SN.", 1);
            addHeadingWithColSpan("Note", 2);
            addHeadingWithColSpan("Date", 1, true);
            // Each note fills one row. For the third note, i is 2, so the SN cell reads "3.", the
            // note spans two columns, and its date is right-aligned to match the Date heading.
            for (int i = 0; i < notesModelList.size(); i++) {
                addRowsWithColSpan((i + 1) + ".", 1);
                addRowsWithColSpan(notesModelList.get(i).getNote(), 2);
                addRowsWithColSpan(Tools.getFormattedDateEvent(Long.parseLong(notesModelList.get(i).getDateAdded())), 1, PDFMaker.TEXT_ALIGNMENT_RIGHT);
            }

            // The table is added once all rows exist, and close finishes the file, which has to
            // happen before the URI is shared.
            document.add(table);
            document.newPage();
            document.close();

            // The authority is the package name plus .provider, which must match a FileProvider
            // declared for the app whose paths cover the files directory.
            Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", new File(targetPdf));


            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI without any file access
            // of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("application/pdf");

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            if (document != null && document.isOpen())
                document.close();
            DialogUtils.alert(context, e.getMessage());
        }

        return targetPdf;
    }

    /**
     * Needs an open document. It writes the underlined title and a blank paragraph below it; any
     * failure is swallowed, so the report carries on without a title.
     */
    public void setTitle(String title) {
        try {
            Font titleFont = FontFactory.getFont("Helvetica", titleFontSize, BaseColor.DARK_GRAY);
            Chunk chunk = new Chunk(title + "\n", titleFont);
            chunk.setUnderline(0.1f, -2f);
            Paragraph paragraph = new Paragraph();
            paragraph.add(chunk);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);
            document.add(new Paragraph("\n"));
        } catch (Exception e) {

        }

    }

    /**
     * The align value is compared against PDFMaker's alignment constants; any other value leaves
     * the cell's default horizontal alignment.
     */
    public void addRowsWithColSpan(String value, int columnSpan, int align) {
        Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN, fontSize,
                BaseColor.BLACK);
        Phrase phrase = new Phrase(value);
        phrase.setFont(font);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setMinimumHeight(cellMinimumHeight);
        cell.setPadding(cellPadding);
        if (align == PDFMaker.TEXT_ALIGNMENT_RIGHT) {
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } else if (align == PDFMaker.TEXT_ALIGNMENT_LEFT) {
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        } else if (align == PDFMaker.TEXT_ALIGNMENT_CENTER) {
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        }
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderWidth(0.1f);
        cell.setColspan(columnSpan);
        table.addCell(cell);
    }

    /**
     * Same styling as the three-argument version, but no horizontal alignment is set.
     */
    public void addRowsWithColSpan(String value, int columnSpan) {
        Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN, fontSize,
                BaseColor.BLACK);
        Phrase phrase = new Phrase(value);
        phrase.setFont(font);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setMinimumHeight(cellMinimumHeight);
        cell.setPadding(cellPadding);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderWidth(0.1f);
        cell.setColspan(columnSpan);
        table.addCell(cell);
    }

    /**
     * Heading cell with dark grey text on a light grey background, otherwise styled like a data
     * cell.
     */
    public void addHeadingWithColSpan(String value, int columnSpan) {
        Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN, fontSize,
                BaseColor.DARK_GRAY);
        Phrase phrase = new Phrase(value);
        phrase.setFont(font);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setMinimumHeight(cellMinimumHeight);
        cell.setPadding(cellPadding);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderWidth(0.1f);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        cell.setColspan(columnSpan);
        table.addCell(cell);
    }

    /**
     * Right-aligns the heading; used for the Date column so it lines up with the right-aligned
     * dates below.
     */
    public void addHeadingWithColSpan(String value, int columnSpan, boolean right) {
        Font font = FontFactory.getFont(FontFactory.TIMES_ROMAN, fontSize,
                BaseColor.DARK_GRAY);
        Phrase phrase = new Phrase(value);
        phrase.setFont(font);
        PdfPCell cell = new PdfPCell(phrase);
        cell.setMinimumHeight(cellMinimumHeight);
        cell.setPadding(cellPadding);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorderWidth(0.1f);
        cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        cell.setColspan(columnSpan);
        table.addCell(cell);
    }
}
