/*
 * Orders products for the sorted sets. Product type -1 comes first, and type 1 comes ahead of type
 * 0. Every other pair is ordered by publication date, newest first, with the issue id breaking
 * ties.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.Comparator;
import java.util.Date;

final class ProductComparator implements Comparator {

	@Override
	public final int compare(Object obj, Object obj1) {
        int result = -1;

        final ProductInfo prod1 = (ProductInfo)obj;
        final ProductInfo prod2 = (ProductInfo)obj1;

        int pt1 = prod1.productType;
        int pt2 = prod2.productType;

        // Two type -1 products are ordered by issue id; when only one is type -1, that one sorts
        // first.
        if ((pt1 == -1) || (pt2 == -1)) {
        	if (pt1 == pt2) {
        		result = compareByIndex(prod1, prod2);
        	} else if (pt1 == -1) {
        		result = -1;
        	} else {
        		result = 1;
        	}
        } else if ((pt1 == 1) && (pt2 == 0)) {
        	result = -1;
        } else if ((pt1 == 0) && (pt2 == 1)) {
        	result = 1;
        } else {
            final Date d1 = prod1.publicationDate;
            final Date d2 = prod2.publicationDate;
            // Undated products sort before dated ones. Two undated products of the same type fall
            // back to issue id; two undated products of different types compare equal.
            if ((d1 == null) && (d2 == null)) {
            	if (pt1 == pt2) {
            		result = compareByIndex(prod1, prod2);
            	} else {
            		result = 0;
            	}
            } else if (d1 != null) {
                if (d2 == null) {
                	result = 1;
                } else {
                    // The arguments are reversed so a later date sorts first; equal dates fall
                    // back to issue id.
                    result = d2.compareTo(d1) != 0 ? d2.compareTo(d1) : compareByIndex(prod1, prod2);
                }
            } else {
            	result = -1;
            }
        }
        return result;
	}

	private static int compareByIndex(final ProductInfo params, final ProductInfo params2) {
		// Ascending issue id: ids 5 and 7 give -1, and equal ids give 0.
		return (params.issueId < params2.issueId ? -1 : (params.issueId == params2.issueId ? 0 : 1));
	}
}
