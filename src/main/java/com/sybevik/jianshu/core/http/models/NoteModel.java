package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class NoteModel implements Serializable {
}
