package com.torbedor.iReader.read.task;

/**
 * Texts of the new-user coin dialog shown on leaving the reader (JSON "readQuitInfo"), handed to
 * the read page as they come.
 */
public class NewUserGoldDialogConfig {
    public String title;
    public String content;
}
