package com.obrovan.jshulib.rxbus.events;

/**
 * Posted when a notebook became a novel; the notebook list reloads on EmptyEventF.
 */
public class NotebookUpgradedEvent extends EmptyEventF {
}
