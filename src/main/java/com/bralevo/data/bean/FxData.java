package com.bralevo.data.bean;

/** The answer of share/init; no field of it is read. */
public class FxData {
}
