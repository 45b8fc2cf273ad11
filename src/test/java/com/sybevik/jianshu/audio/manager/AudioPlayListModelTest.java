package com.sybevik.jianshu.audio.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sybevik.jianshu.core.http.models.AudioModel;
import com.sybevik.jianshu.core.http.models.article.BookRespModel;

import org.junit.Test;

public class AudioPlayListModelTest {

    private static BookRespModel book(long id) {
        BookRespModel book = new BookRespModel();
        book.id = id;
        return book;
    }

    private static AudioModel audio(long id) {
        AudioModel audio = new AudioModel();
        audio.id = id;
        return audio;
    }

    @Test
    public void bookAudioReplacesTheListOnlyForAnotherOrUnloadedBook() {
        AudioPlayListModel model = new AudioPlayListModel();
        AudioModel first = audio(1);
        model.update(book(7), first);
        model.getList().add(audio(2));
        model.setStatus(AudioPlayListModel.STATUS_COMPLETE);

        model.update(book(7), audio(3));
        assertEquals(2, model.getList().size());

        model.update(book(8), audio(4));
        assertEquals(1, model.getList().size());
        assertEquals(8, model.getBook().id);
        assertEquals(AudioPlayListModel.STATUS_IDLE, model.getStatus());

        model.update(book(8), first);
        assertSame(first, model.getList().get(0));
    }
}
