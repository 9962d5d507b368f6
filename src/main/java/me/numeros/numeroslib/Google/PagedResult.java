package me.numeros.numeroslib.Google;

/**
 * One page of nearby-search places; nextPageToken is null on the last page.
 */
public class PagedResult{
  public Place[] places;
  String nextPageToken;
}
