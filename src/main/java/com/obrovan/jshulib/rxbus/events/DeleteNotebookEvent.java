package com.obrovan.jshulib.rxbus.events;

/**
 * Posted with the id of a deleted notebook; the notebook list subscribes to LabelHolder.
 */
public class DeleteNotebookEvent extends LabelHolder {
}
