/*
 * Builds a result circle's centre text from the indicator's current progress and the question
 * total, with a label picked by the type key.
 */
package pellerix.staar6th.adapters;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

/**
 * The text inside a result circle: the count out of all questions, and what it counts.
 */
public class ProgressCircleAdapter implements CircularProgressIndicator.ProgressTextAdapter {
    private final String type;
    private final int all;

    public ProgressCircleAdapter(String type, int all) {
        this.type = type;
        this.all = all;
    }

    @Override
    public String formatText(double currentProgress) {
        String label;
        // Only answeredStat and wrongAnsweredStat have their own label, and any other key reads as
        // not answered.
        switch (type) {
            case "answeredStat":
                label = "correct";
                break;
            case "wrongAnsweredStat":
                label = "wrong";
                break;
            default:
                label = "not answered";
                break;
        }
        // The progress is cut to an int, so 7.0 with all 10 and type answeredStat gives "7/10",
        // then "correct" on a second line.
        return (int) currentProgress + "/" + all + "\n" + label;
    }
}
