package com.bralevo.data.bean;

/** The answer of need/usersign; only its message is read. */
public class SignBean {
}
