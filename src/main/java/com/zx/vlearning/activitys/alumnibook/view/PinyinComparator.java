/*
 * Orders contacts by their sort letters in ascending string order, except that entries whose sort
 * letters are "#" always come last. For example, A, B, # sorts as A < B < #.
 */
package com.zx.vlearning.activitys.alumnibook.view;

import com.zx.vlearning.activitys.alumnibook.model.Contact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		if (o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return 0;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
