// Stand-in for AppIntro's ISlidePolicy (the served AppIntro 4.x takes only support-library
// Fragments): a slide that implements it holds the user on it until its policy is met.
package com.github.paolorotolo.appintro;

public interface ISlidePolicy {

    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
