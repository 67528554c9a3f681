/*
 * Holds a list of Manga that is read through a getter which never returns null.
 */
package com.welvovio.api.mangaovh.model.manga;

import java.util.ArrayList;
import java.util.List;

public final class MangaList {
  private List<Manga> content;

  public List<Manga> getContent() {
    // When content is null, each call returns a new empty list, so anything added to that list is
    // not kept.
    return this.content == null ? new ArrayList<>() : this.content;
  }

  public void setContent(List<Manga> content) {
    this.content = content;
  }
}
