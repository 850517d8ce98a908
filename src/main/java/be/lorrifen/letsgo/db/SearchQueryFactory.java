package be.lorrifen.letsgo.db;

import android.content.Context;
import android.util.Log;

import be.lorrifen.letsgo.db.dataobjects.EventDetailSearchData;
import be.lorrifen.letsgo.db.dataobjects.PlaceDetailSearchData;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlaceDetailSearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class builds a query string, using all the constraints
 * specified in the given input object, looking in the appropriate database
 * table (this choice is made with the input object type), then returns it.
 */
public class SearchQueryFactory {

    /**
     * Builds the events query from every constraint set on input, joined by AND and ordered by
     * title. Distance is not handled here, and context is not read. When hasDataNoDist() is false,
     * the query has no WHERE clause at all.
     */
    public static String buildQuery(EventDetailSearchData input, Context context) {
        if(!input.hasDataNoDist())
            return "SELECT * FROM events"; // Search does not make sense without field to look in

        StringBuilder bld = new StringBuilder("SELECT * FROM events WHERE ");
        // Each branch below must prefix " AND " when this is false and clear it after appending,
        // or two conditions would run together.
        boolean nothing = true; // True if no parameter that should be checked has been added yet

        // Is the user looking for a name
        if(input.hasName()) {
            bld.append("title LIKE '%").append(escapeString(input.getName())).append("%' ");
            nothing = false;
        }

        // Does the user want to look for keywords
        if(input.hasKeyword()) {
            if(!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            }

            // Build the query
            String[] keywords = input.getKeyword().split(" ");
            // Words are split on single spaces. Each word must appear in at least one of the
            // fields below. Two spaces in a row yield an empty word, and LIKE '%%' then matches
            // any non-null value.
            List<String> input_list = new ArrayList<String>();
            for(String s : keywords) {
                input_list.add(s);
            }

            // Which field should we look for in ?
            List<String> fields = new ArrayList<String>();
            fields.add("description");
            fields.add("information");
            fields.add("title");
            fields.add("address");
            fields.add("linkedLocation");

            // Add the generated query part
            bld.append(makeKeywordQuery(input_list, fields));
            nothing = false;
        }

        // Is the user trying to enter a linked location
        if(input.haslocation()) {
            if(!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            }

            bld.append(" linkedLocation LIKE '%").append(escapeString(input.getLocation())).append("%' ");

            nothing = false;
        }

        // Checks the Start/End Date
        if (input.hasStartDate()) {
            if (!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            }

            if (input.hasEndDate()) {
                // The end bound is exclusive and is moved on by 1 * 24 * 60 * 60 = 86400, so rows
                // starting up to that much after endDate still match. For example, endDate 1000000
                // gives startDate < 1086400.
                bld.append("startDate >= ").append(input.getStartDate()).append(" AND startDate < ").append(input.getEndDate() + 1 * 24 * 60 * 60).append(" ");
            } else {
                bld.append("startDate >= ").append(input.getStartDate()).append(" ");
            }

            nothing = false;
        } else if (input.hasEndDate()) {
            if (!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            }

            bld.append("startDate < ").append(input.getEndDate() + 1 * 24 * 60 * 60).append(" ");

            nothing = false;
        }

        // Checks the adult price
        if(input.hasAdultPrice()) {
            if(!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            } else {
                nothing = false;
            }

            // The price is appended as a raw float. A max of 0 (setFreeForAll/setFreeForChild)
            // keeps only rows priced 0 or less.
            bld.append(" adultPrice<=").append(input.getAdultMaxPrice());
        }

        // Checks the child price
        if(input.hasChildPrice()) {
            if(!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            } else {
                nothing = false;
            }

            bld.append(" childPrice<=").append(input.getChildMaxPrice());
        }

        // Checks if categories should be checked
        int mustHaveCat = 0;
        // Counting the categories decides the grouping. With one category it is a plain AND
        // condition. With two or more, the category checks are joined by OR inside one group
        // opened with "((" and closed with "))". For example, categories 4 and 7 give AND
        // (((category_1=4 OR category_2=4) ) OR ((category_1=7 OR category_2=7) )).
        if(input.hasCategory1()) mustHaveCat++;
        if(input.hasCategory2()) mustHaveCat++;
        if(input.hasCategory3()) mustHaveCat++;
        boolean moreThanOneCategory = mustHaveCat > 1;

        // Category 1 Check
        if(input.hasCategory1()) {
            if(!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            } else {
                nothing = false;
            }

            // The outer parenthesis keeps the OR group apart from the previous AND conditions
            if(moreThanOneCategory)
                bld.append("((");

            // A category matches when either of the event's two category columns holds it.
            bld.append("(")
                    .append("category_1").append("=").append(input.getCategory_1())
                    .append(" OR ").append("category_2").append("=")
                    .append(input.getCategory_1())
                    .append(") ");
        }

        // Category 2 Check
        if(input.hasCategory2()) {
            if(moreThanOneCategory) {
                // When category 1 is absent, category 2 is first in the group, so it opens the
                // "((" itself, after an AND only when an earlier condition was written.
                if(input.hasCategory1())
                    bld.append(") OR (");
                else
                    bld.append(nothing ? "((" : " AND ((");
            } else {
                if(!nothing) {
                    // Not first search parameter
                    bld.append(" AND ");
                } else {
                    nothing = false;
                }
            }

            bld.append("(")
                    .append("category_1").append("=").append(input.getCategory_2())
                    .append(" OR ").append("category_2").append("=")
                    .append(input.getCategory_2())
                    .append(") ");
        }

        // Category 3 Check
        if(input.hasCategory3()) {
            if(moreThanOneCategory) {
                // In grouped mode at least one earlier category is always present here, so the OR
                // is always needed.
                bld.append(" ) OR (");
            } else {
                if(!nothing) {
                    // Not first search parameter
                    bld.append(" AND ");
                }
            }

            bld.append("(")
                    .append("category_1").append("=").append(input.getCategory_3())
                    .append(" OR ").append("category_2").append("=")
                    .append(input.getCategory_3())
                    .append(") ");
        }

        // Closes the "((" opened by whichever category came first in the group.
        if(moreThanOneCategory)
            bld.append("))");

        bld.append(" ORDER BY ").append("title").append(" ASC");

        Log.d("LetsGO", "Query built is " + bld.toString());
        return bld.toString();
    }

    /**
     * Builds the places query, ordered by name; context is not read. The fixed category_1 >= 0
     * condition keeps only rows with a non-negative category_1. Because of it, every later
     * condition can start with " AND " without a nothing flag.
     */
    public static String buildQuery(PlaceDetailSearchData input, Context context) {
        if(!input.hasDataNoDistTime())
            return "SELECT * FROM places"; // Search does not make sense without field to look in

        StringBuilder bld = new StringBuilder("SELECT * FROM places ");

        bld.append("WHERE ").append("category_1").append(" >= 0 ");

        // Is the user looking for a name
        if(input.hasName()) {
            bld.append(" AND ");
            bld.append("name").append(" LIKE '%").append(escapeString(input.getName())).append("%' ");
        }

        // Does the user want to look for keywords
        if(input.hasKeyword()) {
            bld.append(" AND ");

            // Build the query
            String[] keywords = input.getKeyword().split(" ");
            List<String> input_list = new ArrayList<String>();
            for(String s : keywords) {
                input_list.add(s);
            }

            // Which field should we look for in ?
            List<String> fields = new ArrayList<String>();
            fields.add("description");
            fields.add("information");
            fields.add("schedule");
            fields.add("schedule_info");
            fields.add("address");
            fields.add("name");

            // Add the generated query part
            bld.append(makeKeywordQuery(input_list, fields));
        }

        // Checks if categories should be checked
        int mustHaveCat = 0;
        if(input.hasCategory1()) mustHaveCat++;
        if(input.hasCategory2()) mustHaveCat++;
        if(input.hasCategory3()) mustHaveCat++;
        boolean moreThanOneCategory = mustHaveCat > 1;

        // Category 1 Check
        if(input.hasCategory1()) {
            bld.append(" AND "); // Not first search parameter

            // The outer parenthesis keeps the OR group apart from the previous AND conditions
            if(moreThanOneCategory)
                bld.append("((");

            // Places have three category columns, and a category matches when any one of them
            // holds it.
            bld.append("(")
                    .append("category_1").append("=").append(input.getCategory_1())
                    .append(" OR ").append("category_2").append("=")
                    .append(input.getCategory_1())
                    .append(" OR ").append("category_3").append("=")
                    .append(input.getCategory_1())
                    .append(") ");
        }

        // Category 2 Check
        if(input.hasCategory2()) {
            if(moreThanOneCategory) {
                if(input.hasCategory1())
                    bld.append(") OR (");
                else
                    bld.append( " AND ((");
            } else {
                bld.append(" AND "); // Not first search parameter
            }

            bld.append("(")
                    .append("category_1").append("=").append(input.getCategory_2())
                    .append(" OR ").append("category_2").append("=")
                    .append(input.getCategory_2())
                    .append(" OR ").append("category_3").append("=")
                    .append(input.getCategory_2())
                    .append(") ");
        }

        // Category 3 Check
        if(input.hasCategory3()) {
            if(moreThanOneCategory) {
                // Same grouping rules as for events: in grouped mode an earlier category is always
                // present, so the OR is always needed.
                bld.append(" ) OR (");
            } else {
                bld.append(" AND "); // Not first search parameter
            }

            bld.append("(")
                    .append("category_1").append("=").append(input.getCategory_3())
                    .append(" OR ").append("category_2").append("=")
                    .append(input.getCategory_3())
                    .append(" OR ").append("category_3").append("=")
                    .append(input.getCategory_3())
                    .append(") ");
        }

        if(moreThanOneCategory)
            bld.append("))");

        bld.append(" ORDER BY ").append("name").append(" ASC");

        Log.d("LetsGO", "Query build is " + bld.toString());
        return bld.toString();
    }

    /**
     * Builds the remarkable_places query, ordered by name. This table has a single category
     * column, so two or more categories become (category=a OR category=b ...). A single category
     * becomes a bare category=a.
     */
    public static String buildQuery(RemarkablePlaceDetailSearchData input, Context context) {
        if(!input.hasDataNoDist())
            return "SELECT * FROM remarkable_places"; // Search does not make sense without field to look in

        StringBuilder bld = new StringBuilder("SELECT * FROM remarkable_places WHERE ");
        boolean nothing = true; // True if no parameter that should be checked has been added yet

        // Is the user looking for a name
        if(input.hasName()) {
            bld.append("name").append(" LIKE '%").append(escapeString(input.getName())).append("%' ");
            nothing = false;
        }

        // Does the user want to look for keywords
        if(input.hasKeyword()) {
            if(!nothing) {
                // Not first search parameter
                bld.append(" AND ");
            }

            // Build the query
            String[] keywords = input.getKeyword().split(" ");
            List<String> input_list = new ArrayList<String>();
            for(String s : keywords) {
                input_list.add(s);
            }

            // Which field should we look for in ?
            List<String> fields = new ArrayList<String>();
            fields.add("information");
            fields.add("pitch");
            fields.add("historical");
            fields.add("name");
            fields.add("address");

            // Add the generated query part
            bld.append(makeKeywordQuery(input_list, fields));
            nothing = false;
        }

        // Checks if categories should be checked
        int mustHaveCat = 0;
        if(input.hasCategory1()) mustHaveCat++;
        if(input.hasCategory2()) mustHaveCat++;
        if(input.hasCategory3()) mustHaveCat++;
        boolean moreThanOneCategory = mustHaveCat > 1;

        // A single AND covers the whole category expression, and only when a name or keyword
        // condition came before it.
        if(mustHaveCat > 0 && !nothing) {
            bld.append(" AND ");
        }

        if(moreThanOneCategory)
            bld.append("(");

        // Category 1 Check
        if(input.hasCategory1()) {
            bld.append("category").append("=").append(input.getCategory_1());
        }

        // Category 2 Check
        if(input.hasCategory2()) {
            // OR goes only between categories. Category 2 needs one only when category 1 was
            // written before it.
            if(moreThanOneCategory && input.hasCategory1()) {
                bld.append(" OR ");
            }

            bld.append("category").append("=").append(input.getCategory_2());
        }

        // Category 3 Check
        if(input.hasCategory3()) {
            // In grouped mode, category 3 always follows at least one other category, so the OR is
            // unconditional.
            if(moreThanOneCategory) {
                bld.append(" OR ");
            }

            bld.append("category").append("=").append(input.getCategory_3());
        }

        if(moreThanOneCategory)
            bld.append(")");

        bld.append(" ORDER BY ").append("name").append(" ASC");

        Log.d("LetsGO", "Query build is " + bld.toString());
        return bld.toString();
    }

    /**
     * Prevents ' from making the query fail or having multiple meanings
     */
    public static String escapeString(String input){
        // Doubles single quotes as SQL string literals require, so it's becomes it''s. % and _ are
        // left as they are and still act as LIKE wildcards.
        return input.replace("'", "''");
    }

    /**
     * Build a query part that will check the input keywords against all the given columns
     * This will create a query like :
     *  ((column1 LIKE keyword1 OR column2 LIKE keyword1) AND (column1 LIKE keyword2 OR column2 LIKE keyword2))
     * @param keywords the keywords that the user want to find
     * @param columns columns in which we should look
     * @return a string that is ready to be inserted into a WHERE clause
     */
    private static String makeKeywordQuery(List<String> keywords, List<String> columns) {
        // For keywords [a, b] and columns [x, y] the result is ((x LIKE '%a%' OR y LIKE '%a%' )
        // AND (x LIKE '%b%' OR y LIKE '%b%' )). For the single keyword a it is (x LIKE '%a%' OR y
        // LIKE '%a%' ).
        StringBuilder bld = new StringBuilder();

        bld.append('(');

        // Loop through all keywords
        boolean first_kw = true; // Not a search parameter yet
        for(String kw : keywords) {
            if(first_kw) {
                first_kw = false;
            } else {
                // Not first parameter
                bld.append(" AND ");
            }

            // Parenthesis are only needed when there are several keywords
            if(keywords.size() != 1)
                bld.append('(');

            // All colums
            boolean first_col = true; // Not a column yet
            for(String cl : columns) {
                if(first_col) {
                    first_col = false;
                } else {
                    // Not first column
                    bld.append(" OR ");
                }

                // Append the query section in which we look for the keyword kw for column cl
                bld.append(cl).append(" LIKE '%").append(escapeString(kw)).append("%' ");
            }

            // Once  again, should we add parenthesis
            if(keywords.size() != 1)
                bld.append(')');
        }

        bld.append(')');

        return bld.toString();
    }
}
