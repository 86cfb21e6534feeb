package com.app.model.protocol;

import java.util.List;

/**
 * Reply holding one page of a list. A page reply is kept by the caller and handed back to ask
 * for the next page.
 */
public class BaseListProtocol extends BaseProtocol {
    private int current_page;
    private int total_page;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    /**
     * True when the page held is the last one (also before any page was loaded).
     */
    public boolean isLastPaged() {
        return current_page >= total_page;
    }

    /**
     * Page to ask for after this one, whose rows are items: 1 when there are none (or a refresh
     * cleared them) or no page came yet, else current+1 capped at total_page.
     */
    public int nextPage(List<?> items) {
        int nextPage = 1;
        if (items != null && current_page != 0) {
            nextPage = current_page + 1;
            if (nextPage >= total_page) {
                nextPage = total_page;
            }
        }
        return nextPage;
    }
}
