/*
 * Holds, with no setters, a remaining sum and a remaining operation count, each paired with its
 * own Joda LocalDate; all four values are set once by the constructor and may be null.
 */
package com.cyrarex.pws.blogic.onlineLimitCard;

import org.joda.time.LocalDate;

public class OnlLimitCardRest {
    
    private Double sumRest;
    
    private LocalDate sumLastDay;

    private Double countRest;
    
    private LocalDate countLastDay;

    public OnlLimitCardRest(Double sumRest, LocalDate sumLastDay, Double countRest, LocalDate countLastDay) {
        this.sumRest = sumRest;
        this.sumLastDay = sumLastDay;
        this.countRest = countRest;
        this.countLastDay = countLastDay;
    }

    public Double getSumRest() {
        return sumRest;
    }

    public LocalDate getSumLastDay() {
        return sumLastDay;
    }

    public Double getCountRest() {
        return countRest;
    }

    public LocalDate getCountLastDay() {
        return countLastDay;
    }
    
}
