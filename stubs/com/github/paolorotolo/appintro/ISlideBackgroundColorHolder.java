// Stand-in for AppIntro's ISlideBackgroundColorHolder (the served AppIntro 4.x takes only
// support-library Fragments). The stand-in AppIntro has no colour transitions, so it never calls
// these; the slides implement them as the library asks.
package com.github.paolorotolo.appintro;

public interface ISlideBackgroundColorHolder {

    int getDefaultBackgroundColor();

    void setBackgroundColor(int backgroundColor);
}
