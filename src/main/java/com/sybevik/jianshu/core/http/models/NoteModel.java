package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A recent note of a recommended collection. Nothing in the app reads its contents yet.
 */
public class NoteModel implements Serializable {
}
