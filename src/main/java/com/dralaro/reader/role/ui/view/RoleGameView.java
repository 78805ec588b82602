/*
 * Draws a three-cup shell game on a desk panel that slides up from the bottom, and runs its
 * rounds. The button starts a round by building a random list of 7 to 10 swaps. animateBall plays
 * the swaps one after another, moving two cups along mirrored arcs while the ball is hidden, and
 * tracks which cup covers the ball in selectedIndex (0 left, 1 right, 2 top). When shuffling
 * stops, tapping a cup lifts it through flipCard, and the first lift decides the result and shows
 * the replay button through showAgainButton. Boolean flags shared by the click handlers and the
 * animator callbacks decide which taps are accepted in each phase.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import constants.UiConstants;

/**
 * 角色详情页的猜杯小游戏浮层。
 */
public class RoleGameView extends FrameLayout {

    /**
     * Bottom-anchored panel that holds the desk image, the ball, the three cups and the button;
     * the panel's own translationY is what shows or hides the game.
     */
    public FrameLayout deskLayout;
    public BKNImageView cardLeft;
    public BKNImageView cardRight;
    public BKNImageView cardTop;
    public BKNImageView ball;
    public BKNTextView actionButton;
    /**
     * Extra height above the desk image, added to viewHeight and to every anchor Y; the same
     * constant is also the leftward shift of a lifted cup.
     */
    public int padding = UiConstants.HORIZONTAL_OFFSET;
    /**
     * Height of deskLayout: the desk image at its 1149:1080 aspect for the screen width, plus
     * padding.
     */
    public int viewHeight;
    /**
     * leftX/leftY, rightX/rightY and centerX/topY are the points where the ball sits under the
     * left, right and top cups; every cup margin is derived from one of these anchors.
     */
    public int leftX;
    public int rightX;
    public int centerX;
    public int leftY;
    public int rightY;
    public int topY;
    public int cardWidth;
    /**
     * Distance from a cup's top edge down to its anchor point, 321/437 of the cup height; e.g. a
     * 110 px cup gives 110*321/437 = 80, so its topMargin is y - 80.
     */
    public int cardOffset;
    /**
     * Reflection centres for swaps: (leftMidX, midY) lies between the left and top cups, and
     * (rightMidX, rightCenterY) between the right and top cups; rightCenterY and midY hold the
     * same value.
     */
    public int rightCenterY;
    public int rightMidX;
    public int midY;
    public int leftMidX;
    /**
     * radius is both the horizontal and the vertical gap between the top cup and each bottom cup,
     * so diagonal = radius·√2 is the straight distance from the top cup to either bottom cup.
     */
    public double diagonal;
    public double radius;
    public int ballWidth;
    public int ballHeight;
    /**
     * Final tilt in degrees of a lifted cup, applied on all three rotation axes with alternating
     * signs.
     */
    public int rotationDegrees = -14;
    /**
     * Pending swaps, each 0 (left with top), 1 (right with left) or 2 (top with right), read from
     * the end of the list.
     */
    public ArrayList<Integer> sequence;
    public ValueAnimator ballAnimator;
    public ValueAnimator flipAnimator;
    public ValueAnimator fadeAnimator;
    /**
     * The two cups of the current swap; slot 0 follows a circular arc, slot 1 is its mirror image,
     * and slot 0 alone identifies the pair.
     */
    public BKNImageView[] movingCards;
    public String buttonText;
    public RoleDetailPresenter presenter;
    /**
     * True from the start of a round until the panel is hidden; cup taps are accepted only then,
     * and only then can a lift end the round.
     */
    public boolean interactive = false;
    /**
     * False from the start of a round until its result is shown or the panel finishes sliding in
     * again; gates closing by an outside tap and is what isReady reports.
     */
    public boolean idle = true;
    /**
     * Set by cancelAnimations so that the swap chain stops after the current pass; cleared when a
     * round starts.
     */
    public boolean stopped = false;
    /**
     * Whether each cup is currently lifted; flipCard reads these to choose a direction, and
     * resetCardViews clears all three.
     */
    public boolean cardLeftFlipped = false;
    public boolean cardRightFlipped = false;
    public boolean cardTopFlipped = false;
    /**
     * Cup that now covers the ball: 0 left, 1 right, 2 top; the ball starts under the left cup.
     */
    public int selectedIndex = 0;
    /**
     * Set once a round's result has been shown, so later lifts in the same round do not report
     * again; cleared on a new round or on hide.
     */
    public boolean ended = false;

    public RoleGameView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 角度制余弦封装。
     */
    private double cosDegrees(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    /**
     * 角度制正弦封装。
     */
    private double sinDegrees(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    /**
     * 显示“再来一局”按钮，并按对错语义播放结果对白。
     */
    private void showAgainButton(boolean isCorrect) {
        // Only the first lift of a round reports a result; later calls are ignored until ended is
        // cleared.
        if (ended) {
            return;
        }
        ended = true;
        // Setting idle again lets a tap outside the desk close the panel.
        idle = true;
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(ResourceUtil.getString(R.string.role_game_again));
        if (presenter != null) {
            // Dialog 4 follows a correct guess and dialog 5 a wrong one.
            presenter.getView().playDialogByIndex(isCorrect ? 4 : 5);
        }
    }

    private void initViews(Context context) {
        // Read before bindClicks so that the handlers can tell the start text from the replay
        // text.
        buttonText = ResourceUtil.getString(R.string.role_game_exchange);
        int screenWidth = ScreenUtil.getScreenWidth();
        int buttonTextColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        viewHeight = (int) (screenWidth * 1149.0F / 1080.0F) + padding;
        Drawable cardDrawable = ResourceUtil.getDrawable(R.drawable.role_cup);
        cardWidth = ResourceUtil.getDimen(R.dimen.dp_80);
        int cardHeight = ResourceUtil.getDimen(R.dimen.dp_110);
        ballWidth = ResourceUtil.getDimen(R.dimen.dp_42);
        ballHeight = ResourceUtil.getDimen(R.dimen.dp_43);
        cardOffset = cardHeight * 321 / 437;
        // Anchors are fractions of a 654-unit reference height; with screen width 1080 and padding
        // 30, viewHeight is 1179, leftY = 600 + 30 = 630 and topY = 333 + 30 = 363.
        leftY = 333 * viewHeight / 654 + padding;
        rightY = 333 * viewHeight / 654 + padding;
        topY = 185 * viewHeight / 654 + padding;
        centerX = screenWidth / 2;
        // Bottom cups sit radius to either side of the centre; with the numbers above, radius =
        // 267, so leftX = 540 - 267 = 273 and rightX = 807.
        leftX = centerX - (rightY - topY);
        rightX = screenWidth - centerX + (rightY - topY);
        radius = rightY - topY;
        diagonal = radius * Math.sqrt(2);
        // Midpoints use integer division, so a mirrored cup can finish a swap up to a pixel off
        // its target until resetCardViews snaps it home.
        leftMidX = (leftX + centerX) / 2;
        midY = (leftY + topY) / 2;
        rightMidX = (rightX + centerX) / 2;
        rightCenterY = (leftY + topY) / 2;

        deskLayout = new FrameLayout(context);
        // Starts fully below its slot; animateIn slides it up.
        deskLayout.setTranslationY(viewHeight);
        FrameLayout.LayoutParams deskLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
        deskLayoutParams.gravity = Gravity.BOTTOM;
        addView(deskLayout, deskLayoutParams);

        BKNImageView deskImage = new BKNImageView(context);
        deskImage.setScaleType(ImageView.ScaleType.FIT_XY);
        deskImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_desk));
        // The desk image is padding shorter than the panel, which leaves an empty strip at the
        // top.
        FrameLayout.LayoutParams deskImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight - padding);
        deskImageParams.gravity = Gravity.BOTTOM;
        deskLayout.addView(deskImage, deskImageParams);

        // Added before the cups so that a cup resting over it hides it; it starts centred on the
        // left anchor, matching selectedIndex 0.
        ball = new BKNImageView(context);
        ball.setScaleType(ImageView.ScaleType.FIT_XY);
        ball.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_ball));
        FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(ballWidth, ballHeight);
        ballParams.leftMargin = leftX - ballWidth / 2;
        ballParams.topMargin = leftY - ballHeight / 2;
        deskLayout.addView(ball, ballParams);

        cardTop = new BKNImageView(context);
        cardTop.setScaleType(ImageView.ScaleType.FIT_XY);
        cardTop.setImageDrawable(cardDrawable);
        FrameLayout.LayoutParams topCardParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        topCardParams.topMargin = topY - cardOffset;
        topCardParams.leftMargin = centerX - cardWidth / 2;
        deskLayout.addView(cardTop, topCardParams);

        cardLeft = new BKNImageView(context);
        cardLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        cardLeft.setImageDrawable(cardDrawable);
        FrameLayout.LayoutParams leftCardParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        leftCardParams.topMargin = leftY - cardOffset;
        leftCardParams.leftMargin = leftX - cardWidth / 2;
        deskLayout.addView(cardLeft, leftCardParams);

        cardRight = new BKNImageView(context);
        cardRight.setScaleType(ImageView.ScaleType.FIT_XY);
        cardRight.setImageDrawable(cardDrawable);
        FrameLayout.LayoutParams rightCardParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        rightCardParams.topMargin = rightY - cardOffset;
        rightCardParams.leftMargin = rightX - cardWidth / 2;
        deskLayout.addView(cardRight, rightCardParams);

        actionButton = new BKNTextView(context);
        actionButton.setTextColor(buttonTextColor);
        actionButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        actionButton.setText(buttonText);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setSingleLine();
        actionButton.setEllipsize(TextUtils.TruncateAt.END);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_158), ResourceUtil.getDimen(R.dimen.dp_40));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        buttonParams.bottomMargin = screenWidth / 12;
        deskLayout.addView(actionButton, buttonParams);

        bindClicks();
        // ballAnimator starts as an unstarted animator, so the !isRunning() checks in the click
        // handlers pass before the first round.
        movingCards = new BKNImageView[2];
        ballAnimator = ValueAnimator.ofFloat(0f, 1f);
    }

    /**
     * Toggles a cup over 300 ms between rest and lifted: a resting cup moves up by VERTICAL_OFFSET
     * and left by HORIZONTAL_OFFSET while tilting to rotationDegrees, and a lifted cup runs the
     * same path in reverse. Its flipped flag changes only on the final frame.
     */
    private void flipCard(BKNImageView card) {
        // Each call replaces flipAnimator, so the field refers only to the most recent flip.
        flipAnimator = ValueAnimator.ofFloat(0f, 1f);
        flipAnimator.setDuration(300);
        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) card.getLayoutParams();
            if (card == cardLeft) {
                if (cardLeftFlipped) {
                    // For a lifted cup the fraction runs backwards, so the cup returns to rest.
                    fraction = 1f - fraction;
                }
                cardParams.topMargin = (int) (leftY - cardOffset - UiConstants.VERTICAL_OFFSET * fraction);
                cardParams.leftMargin = (int) (leftX - cardWidth / 2 - UiConstants.HORIZONTAL_OFFSET * fraction);
                // On the last frame of a lift, if no other cup is up and a round is on, this lift
                // is the guess; it is correct when the ball is under the left cup (index 0).
                if (!cardLeftFlipped && fraction == 1f) {
                    if (!cardRightFlipped && !cardTopFlipped && interactive) {
                        showAgainButton(selectedIndex == 0);
                    }
                    cardLeftFlipped = true;
                } else if (cardLeftFlipped && fraction == 0f) {
                    cardLeftFlipped = false;
                }
            } else if (card == cardRight) {
                if (cardRightFlipped) {
                    fraction = 1f - fraction;
                }
                cardParams.topMargin = (int) (rightY - cardOffset - UiConstants.VERTICAL_OFFSET * fraction);
                cardParams.leftMargin = (int) (rightX - cardWidth / 2 - UiConstants.HORIZONTAL_OFFSET * fraction);
                if (!cardRightFlipped && fraction == 1f) {
                    if (!cardLeftFlipped && !cardTopFlipped && interactive) {
                        showAgainButton(selectedIndex == 1);
                    }
                    cardRightFlipped = true;
                } else if (cardRightFlipped && fraction == 0f) {
                    cardRightFlipped = false;
                }
            } else if (card == cardTop) {
                if (cardTopFlipped) {
                    fraction = 1f - fraction;
                }
                cardParams.topMargin = (int) (topY - cardOffset - UiConstants.VERTICAL_OFFSET * fraction);
                cardParams.leftMargin = (int) (centerX - cardWidth / 2 - UiConstants.HORIZONTAL_OFFSET * fraction);
                if (!cardTopFlipped && fraction == 1f) {
                    if (!cardRightFlipped && !cardLeftFlipped && interactive) {
                        showAgainButton(selectedIndex == 2);
                    }
                    cardTopFlipped = true;
                } else if (cardTopFlipped && fraction == 0f) {
                    cardTopFlipped = false;
                }
            }
            card.requestLayout();
            // The fraction is already reversed for a lowering cup, so the tilt eases back to zero;
            // e.g. halfway through a lift the Z rotation is -7°.
            card.setRotation(rotationDegrees * fraction);
            card.setRotationX(-rotationDegrees * fraction);
            card.setRotationY(rotationDegrees * fraction);
        });
        flipAnimator.start();
    }

    private void bindClicks() {
        // The empty handler consumes taps on the desk, so they do not reach the outer listener and
        // close the panel.
        deskLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
            }
        });
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A tap outside the desk leaves the game only when no round is in progress.
                if (presenter != null && idle) {
                    presenter.getView().showMainView();
                }
            }
        });
        cardLeft.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A cup can be lifted only between swaps in an active round, and only while the
                // button is hidden (guessing) or shows the replay text (after the result); taps
                // are refused while it shows the start text.
                if (ballAnimator != null && !ballAnimator.isRunning()
                        && interactive
                        && (actionButton.getVisibility() == GONE || !TextUtils.equals(actionButton.getText().toString(), buttonText))) {
                    flipCard(cardLeft);
                }
            }
        });
        cardRight.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (ballAnimator != null && !ballAnimator.isRunning()
                        && interactive
                        && (actionButton.getVisibility() == GONE || !TextUtils.equals(actionButton.getText().toString(), buttonText))) {
                    flipCard(cardRight);
                }
            }
        });
        cardTop.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (ballAnimator != null && !ballAnimator.isRunning()
                        && interactive
                        && (actionButton.getVisibility() == GONE || !TextUtils.equals(actionButton.getText().toString(), buttonText))) {
                    flipCard(cardTop);
                }
            }
        });
        actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The button is ignored while a swap is playing.
                if (ballAnimator != null && !ballAnimator.isRunning()) {
                    // Replay branch: leave only the cup over the ball lifted, lowering any other
                    // lifted cup, so the ball is revealed; then restore the start text so that the
                    // next tap starts a round.
                    if (TextUtils.equals(actionButton.getText(), ResourceUtil.getString(R.string.role_game_again))) {
                        if (selectedIndex == 0) {
                            if (!cardLeftFlipped) {
                                flipCard(cardLeft);
                            }
                            if (cardRightFlipped) {
                                flipCard(cardRight);
                            }
                            if (cardTopFlipped) {
                                flipCard(cardTop);
                            }
                        } else if (selectedIndex == 1) {
                            if (cardLeftFlipped) {
                                flipCard(cardLeft);
                            }
                            if (!cardRightFlipped) {
                                flipCard(cardRight);
                            }
                            if (cardTopFlipped) {
                                flipCard(cardTop);
                            }
                        } else if (selectedIndex == 2) {
                            if (cardLeftFlipped) {
                                flipCard(cardLeft);
                            }
                            if (cardRightFlipped) {
                                flipCard(cardRight);
                            }
                            if (!cardTopFlipped) {
                                flipCard(cardTop);
                            }
                        }
                        if (presenter != null) {
                            presenter.getView().playDialogByIndex(1);
                        }
                        actionButton.setText(buttonText);
                    } else {
                        // Start branch: end() jumps a running slide or flip to its last frame so
                        // the flipped flags are final, then every lifted cup is lowered before
                        // shuffling.
                        if (fadeAnimator != null && fadeAnimator.isStarted()) {
                            fadeAnimator.end();
                        }
                        if (flipAnimator != null && flipAnimator.isStarted()) {
                            flipAnimator.end();
                        }
                        if (cardLeftFlipped) {
                            flipCard(cardLeft);
                        }
                        if (cardRightFlipped) {
                            flipCard(cardRight);
                        }
                        if (cardTopFlipped) {
                            flipCard(cardTop);
                        }
                        // 7 to 10 swaps: Math.random()*4 stays below 4, so the cast gives 0 to 3,
                        // plus 7.
                        int count = (int) (Math.random() * 4 + 7);
                        sequence = new ArrayList<>();
                        for (int index = 0; index < count; index++) {
                            // Each swap picks one of the three cup pairs, 0 to 2, and repeats are
                            // allowed.
                            sequence.add((int) (Math.random() * 3));
                        }
                        stopped = false;
                        interactive = true;
                        idle = false;
                        // Clearing ended lets this round report its result once.
                        ended = false;
                        animateBall();
                        actionButton.setVisibility(GONE);
                        if (presenter != null) {
                            presenter.getView().playDialogByIndex(2);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lifts the cup over the ball unless it is already up; used after the panel slides in, to show
     * where the ball starts.
     */
    private void flipSelectedCard() {
        if (selectedIndex == 0 && !cardLeftFlipped) {
            flipCard(cardLeft);
        } else if (selectedIndex == 1 && !cardRightFlipped) {
            flipCard(cardRight);
        } else if (selectedIndex == 2 && !cardTopFlipped) {
            flipCard(cardTop);
        }
    }

    /**
     * Plays one 600 ms swap and, from its end callback, starts the next pass until sequence runs
     * out or stopped is set.
     */
    private void animateBall() {
        ballAnimator = ValueAnimator.ofFloat(0f, 1f);
        ballAnimator.setDuration(600);
        ballAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ballAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // The ball stays hidden while the cups move, so it cannot be seen following its
                // cup.
                ball.setVisibility(GONE);
                // If no entries remain, movingCards keeps the previous pair and this pass repeats
                // it.
                if (sequence == null || sequence.size() == 0) {
                    return;
                }
                // Reads the newest entry without removing it; onAnimationEnd removes it.
                switch (sequence.get(sequence.size() - 1)) {
                    case 0: {
                        movingCards[0] = cardLeft;
                        movingCards[1] = cardTop;
                        break;
                    }
                    case 1: {
                        movingCards[0] = cardRight;
                        movingCards[1] = cardLeft;
                        break;
                    }
                    case 2: {
                        movingCards[0] = cardTop;
                        movingCards[1] = cardRight;
                        break;
                    }
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                ball.setVisibility(VISIBLE);
                // Snaps all cups home and clears the lift flags, so rounding in the arc path does
                // not build up across swaps.
                resetCardViews();
                // The ball's cup index changes only if the ball was under a moved cup: left/top
                // swaps 0 and 2, right/left swaps 0 and 1, top/right swaps 1 and 2; e.g. ball at 0
                // with pair 0 ends at 2.
                if (movingCards[0] == cardLeft) {
                    if (selectedIndex == 0) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 0;
                    }
                } else if (movingCards[0] == cardRight) {
                    if (selectedIndex == 0) {
                        selectedIndex = 1;
                    } else if (selectedIndex == 1) {
                        selectedIndex = 0;
                    }
                } else if (movingCards[0] == cardTop) {
                    if (selectedIndex == 1) {
                        selectedIndex = 2;
                    } else if (selectedIndex == 2) {
                        selectedIndex = 1;
                    }
                }
                // Moves the ball to the anchor of its new cup before it is shown again.
                FrameLayout.LayoutParams ballParams = (FrameLayout.LayoutParams) ball.getLayoutParams();
                if (selectedIndex == 0) {
                    ballParams.leftMargin = leftX - ballWidth / 2;
                    ballParams.topMargin = leftY - ballHeight / 2;
                } else if (selectedIndex == 1) {
                    ballParams.leftMargin = rightX - ballWidth / 2;
                    ballParams.topMargin = rightY - ballHeight / 2;
                } else if (selectedIndex == 2) {
                    ballParams.leftMargin = centerX - ballWidth / 2;
                    ballParams.topMargin = topY - ballHeight / 2;
                }
                // animateBall runs before this entry is removed; the removal happens even when
                // stopped is set, so a cancelled pass still consumes its entry.
                if (sequence.size() > 0) {
                    if (!stopped) {
                        animateBall();
                    }
                    sequence.remove(sequence.size() - 1);
                } else if (presenter != null) {
                    // Dialog 3 marks the end of shuffling; with the button hidden and interactive
                    // set, the round now waits for a cup tap.
                    presenter.getView().playDialogByIndex(3);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        ballAnimator.addUpdateListener(animation -> {
            // Frames are skipped until a pair has been chosen.
            if (movingCards != null && movingCards.length >= 2 && movingCards[0] != null && movingCards[1] != null) {
                // The sweep goes from 0 to 90 degrees; the first cup follows a quarter circle and
                // the second is its point reflection through the pair's midpoint, so the two trade
                // places in step.
                double angle = animation.getAnimatedFraction() * 90;
                double firstX = 0;
                double firstY = 0;
                double secondX = 0;
                double secondY = 0;
                if (movingCards[0] == cardLeft) {
                    // Left to top: an arc of radius around (centerX, leftY); angle 0 gives
                    // (centerX - radius, leftY), the left anchor, and angle 90 gives (centerX,
                    // leftY - radius), the top anchor.
                    firstX = centerX - radius * cosDegrees(angle);
                    firstY = leftY - radius * sinDegrees(angle);
                    secondX = leftMidX;
                    secondY = midY;
                    // Raises the moving pair above the third cup and the ball on every frame.
                    cardLeft.bringToFront();
                    cardTop.bringToFront();
                } else if (movingCards[0] == cardRight) {
                    // Right to left: an arc of radius diagonal around the top anchor; at 0 it is
                    // (centerX + radius, leftY), at 45 it dips to diagonal below topY, and at 90
                    // it reaches the left anchor; the partner mirrors this through (centerX,
                    // leftY).
                    firstX = centerX + diagonal * sinDegrees(45 - angle);
                    firstY = topY + diagonal * cosDegrees(45 - angle);
                    secondX = centerX;
                    secondY = leftY;
                    cardLeft.bringToFront();
                    cardRight.bringToFront();
                } else if (movingCards[0] == cardTop) {
                    // Top to right: the same circle as in the left case, from (centerX, topY) to
                    // (centerX + radius, leftY).
                    firstX = centerX + radius * sinDegrees(angle);
                    firstY = leftY - radius * cosDegrees(angle);
                    secondX = rightMidX;
                    secondY = rightCenterY;
                    cardTop.bringToFront();
                    cardRight.bringToFront();
                }
                FrameLayout.LayoutParams firstParams = (FrameLayout.LayoutParams) movingCards[0].getLayoutParams();
                FrameLayout.LayoutParams secondParams = (FrameLayout.LayoutParams) movingCards[1].getLayoutParams();
                firstParams.topMargin = (int) (firstY - cardOffset);
                firstParams.leftMargin = (int) (firstX - cardWidth / 2);
                // Partner = 2·mid - first; e.g. at angle 0 in the left/top case this gives
                // 2·midpoint - left anchor, which is the top anchor.
                secondParams.topMargin = (int) (2 * secondY - firstY - cardOffset);
                secondParams.leftMargin = (int) (2 * secondX - firstX - cardWidth / 2);
                movingCards[0].requestLayout();
                movingCards[1].requestLayout();
            }
        });
        ballAnimator.setStartDelay(1L);
        ballAnimator.start();
    }

    /**
     * 取消当前游戏动画。
     */
    public void cancelAnimations() {
        // stopped is set first because cancelling a running ValueAnimator also fires its end
        // callback, which would otherwise chain another swap.
        stopped = true;
        if (ballAnimator != null) {
            ballAnimator.cancel();
        }
        if (flipAnimator != null) {
            flipAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    /**
     * 判断浮层是否已经准备好接收点击。
     */
    public boolean isReady() {
        return idle;
    }

    /**
     * 恢复卡片初始位置和旋转状态。
     */
    public void resetCardViews() {
        // Rebuilds each cup's margins from its anchor and zeroes all rotations, which undoes both
        // the swap offsets and the lift offsets.
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) cardLeft.getLayoutParams();
        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) cardRight.getLayoutParams();
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) cardTop.getLayoutParams();
        leftParams.topMargin = leftY - cardOffset;
        leftParams.leftMargin = leftX - cardWidth / 2;
        rightParams.topMargin = rightY - cardOffset;
        rightParams.leftMargin = rightX - cardWidth / 2;
        topParams.topMargin = topY - cardOffset;
        topParams.leftMargin = centerX - cardWidth / 2;
        cardLeft.requestLayout();
        cardRight.requestLayout();
        cardTop.requestLayout();
        cardLeft.setRotation(0);
        cardLeft.setRotationX(0);
        cardLeft.setRotationY(0);
        cardRight.setRotation(0);
        cardRight.setRotationX(0);
        cardRight.setRotationY(0);
        cardTop.setRotation(0);
        cardTop.setRotationX(0);
        cardTop.setRotationY(0);
        // The flags are cleared without animation, so any lift is dropped at once.
        cardLeftFlipped = false;
        cardRightFlipped = false;
        cardTopFlipped = false;
    }

    public void setPresenter(RoleDetailPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 直接按底部缓出方式展示游戏浮层。
     */
    public void show() {
        // Passing viewHeight selects the slide-up branch.
        animateIn(viewHeight);
    }

    /**
     * 通过底部位移动画展示或收起浮层。
     */
    public void animateIn(int translationHeight) {
        // translationHeight 0 slides the desk down out of view and viewHeight slides it up from
        // below; any other value moves nothing but still runs the slide-up completion. The button
        // is hidden when hiding and otherwise shown with the start text.
        actionButton.setVisibility(translationHeight == 0 ? GONE : VISIBLE);
        actionButton.setText(buttonText);
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(300);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            if (translationHeight == 0) {
                deskLayout.setTranslationY(viewHeight * fraction);
            } else if (translationHeight == viewHeight) {
                deskLayout.setTranslationY(viewHeight * (1f - fraction));
            }
            // Completion is detected on the frame whose fraction is exactly 1.
            if (fraction == 1f) {
                if (translationHeight == 0) {
                    setVisibility(GONE);
                    // Hiding ends any round: cup taps are refused until a new round sets
                    // interactive again, and ended is cleared.
                    interactive = false;
                    ended = false;
                } else {
                    if (presenter != null) {
                        presenter.getView().playDialogByIndex(1);
                    }
                    idle = true;
                    // Lifts the cup over the ball to show its starting position; while interactive
                    // is false, as after construction or a hide, that lift reports no result.
                    flipSelectedCard();
                }
            }
        });
        fadeAnimator.start();
    }
}
