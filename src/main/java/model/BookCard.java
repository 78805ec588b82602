package model;

import java.util.ArrayList;

import app.recycler.ListItem;

/**
 * A card series of a book: its title, its cards (books of the series) and how many are collected.
 * On a card's page (seriesBooks) it is one line of the series, opening the book bookId.
 */
public class BookCard extends ListItem {
    public String seriesId;
    public int bookId;
    public String title;
    public int finishedCount;
    public ArrayList<CardBookItem> books = new ArrayList<>();
}
