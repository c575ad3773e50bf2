package com.torbedor.iReader.voice.entity;

public class Relation {
}
