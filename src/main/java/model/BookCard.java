package model;

import java.util.ArrayList;

import app.recycler.ListItem;

/**
 * A card series of a book: its title, its cards (books of the series) and how many are collected.
 */
public class BookCard extends ListItem {
    public String seriesId;
    public String title;
    public int finishedCount;
    public ArrayList<CardBookItem> books = new ArrayList<>();
}
