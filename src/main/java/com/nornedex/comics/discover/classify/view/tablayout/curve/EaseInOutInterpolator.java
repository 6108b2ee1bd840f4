/*
 * Supplies one fixed easing curve as a 201-entry table that LookupTableInterpolator samples at
 * equal input steps, interpolating linearly between neighbouring entries.
 */
package com.nornedex.comics.discover.classify.view.tablayout.curve;

/**
 * Easing function implemented using LookupTableInterpolator.
 */
public class EaseInOutInterpolator extends LookupTableInterpolator {
    /**
     * Values at inputs 0, 0.005, 0.010 … 1.0: with 201 entries the parent's step is 1/200. Entries
     * never decrease, start at 0 and end at 1, so outputs stay in 0..1. Example: input 0.0025
     * gives position 0 and weight 0.5, so the result is 0 + 0.0001 × 0.5 = 0.00005. The step
     * follows the table length, but the table needs at least two entries.
     */
    public static final float[] LUT = {0.0F, 0.0001F, 0.0001F, 0.0002F, 0.0003F, 0.0005F, 0.0007F, 0.0009F, 0.0011F,
            0.0014F, 0.0016F, 0.002F, 0.0023F, 0.0027F, 0.0031F, 0.0036F, 0.004F, 0.0045F, 0.0051F, 0.0056F, 0.0063F,
            0.0069F, 0.0076F, 0.0083F, 0.009F, 0.0098F, 0.0106F, 0.0115F, 0.0123F, 0.0133F, 0.0142F, 0.0152F, 0.0163F,
            0.0174F, 0.0185F, 0.0197F, 0.0209F, 0.0221F, 0.0234F, 0.0247F, 0.0261F, 0.0275F, 0.029F, 0.0305F, 0.0321F,
            0.0337F, 0.0354F, 0.0371F, 0.0388F, 0.0406F, 0.0425F, 0.0444F, 0.0464F, 0.0484F, 0.0505F, 0.0526F, 0.0548F,
            0.0571F, 0.0594F, 0.0618F, 0.0642F, 0.0667F, 0.0693F, 0.0719F, 0.0746F, 0.0773F, 0.0802F, 0.0831F, 0.0861F,
            0.0891F, 0.0922F, 0.0954F, 0.0987F, 0.1021F, 0.1055F, 0.1091F, 0.1127F, 0.1164F, 0.1202F, 0.124F, 0.128F,
            0.1321F, 0.1362F, 0.1405F, 0.1449F, 0.1493F, 0.1539F, 0.1586F, 0.1634F, 0.1683F, 0.1734F, 0.1785F, 0.1838F,
            0.1892F, 0.1947F, 0.2004F, 0.2062F, 0.2121F, 0.2182F, 0.2244F, 0.2308F, 0.2374F, 0.2441F, 0.2509F, 0.2579F,
            0.2651F, 0.2725F, 0.2801F, 0.2878F, 0.2957F, 0.3039F, 0.3122F, 0.3207F, 0.3294F, 0.3384F, 0.3475F, 0.3569F,
            0.3665F, 0.3763F, 0.3864F, 0.3967F, 0.4072F, 0.418F, 0.429F, 0.4403F, 0.4518F, 0.4635F, 0.4754F, 0.4876F,
            0.5F, 0.5126F, 0.5254F, 0.5384F, 0.5515F, 0.5648F, 0.5783F, 0.5918F, 0.6054F, 0.619F, 0.6327F, 0.6464F,
            0.66F, 0.6735F, 0.6869F, 0.7002F, 0.7133F, 0.7262F, 0.7389F, 0.7513F, 0.7634F, 0.7752F, 0.7867F, 0.7979F,
            0.8087F, 0.8192F, 0.8293F, 0.839F, 0.8484F, 0.8574F, 0.8661F, 0.8743F, 0.8823F, 0.8899F, 0.8971F, 0.9041F,
            0.9107F, 0.917F, 0.9229F, 0.9286F, 0.934F, 0.9392F, 0.944F, 0.9486F, 0.9529F, 0.957F, 0.9609F, 0.9645F,
            0.9679F, 0.9711F, 0.9741F, 0.9769F, 0.9795F, 0.982F, 0.9842F, 0.9863F, 0.9882F, 0.9899F, 0.9915F, 0.9929F,
            0.9942F, 0.9954F, 0.9964F, 0.9973F, 0.998F, 0.9986F, 0.9991F, 0.9995F, 0.9998F, 0.9999F, 1.0F, 1.0F};

    /**
     * Protected, so instances come only from subclasses or this package, and all of them share
     * this one static table.
     */
    protected EaseInOutInterpolator() {
        super(LUT);
    }

}
