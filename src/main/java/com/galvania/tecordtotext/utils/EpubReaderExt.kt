package com.galvania.tecordtotext.utils

import net.sf.jazzlib.ZipFile
import nl.siegmann.epublib.domain.Book
import nl.siegmann.epublib.domain.MediaType
import nl.siegmann.epublib.epub.EpubReader

/**
 * The served epublib has readEpubLazy only for an open ZipFile; this adds the file-name form that
 * FileTextUtils.readEpub calls. The ZipFile stays open, since the lazy resources read from it later.
 */
fun EpubReader.readEpubLazy(fileName: String, encoding: String, lazyLoadedTypes: List<MediaType>): Book =
    readEpubLazy(ZipFile(fileName), encoding, lazyLoadedTypes)
