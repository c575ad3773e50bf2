package controller;

public class SerialEpubController {
}
