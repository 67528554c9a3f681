package defpackage;

import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.nigmax.core.items.ContentType;

/**
 * Hears what the library screen changes: a list's count, and a rate that moved into the list of its new status.
 */
public interface LibraryListener {

    void onIndexChanged(int index);

    void onCountChanged(ContentType contentType, LibraryStatus libraryStatus, int count);

    void onRateChanged(ContentType contentType, UserLibraryRate rate, int countChange);
}
