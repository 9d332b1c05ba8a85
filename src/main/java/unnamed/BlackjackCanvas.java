package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that plays one blackjack round at a time. A dealerHand.status of 0 means a round is in
 * play; any other value means it is over and a new deal is allowed. Bank, bet, decks and the
 * statistics are static and persisted through AppSettings.
 */
public final class BlackjackCanvas extends Canvas implements CommandListener {

    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    private static Image tableImage;
    private static Image ballIcon;
    private static Image chipsIcon;
    private static Image moneyIcon;

    /**
     * These fields are static, shared by every instance and written by saveStats(). addBank and
     * subtractBank change the same bank.
     */
    private static int gamesPlayed;
    private static int wins;
    private static int bet;
    private static int decks;
    private static int bank;

    private ShuffleBag shoe;

    // hand status: 0 = ongoing, 1 = finished, 2 = bust, 3 = surrendered
    private Hand dealerHand;
    private Hand[] playerHands;

    // which player hand (in split) is being played
    private int currentHand;
    // if the player is playing two hands
    private boolean split;
    // if the player has tied with the dealer
    private boolean pushed;
    // a marker used to see if the players money has changed
    private int lastBank;

    private Command exitCommand;
    private Command newCommand;
    private Command hitCommand;
    private Command standCommand;
    private Command doubleCommand;
    private Command splitCommand;
    private Command surrenderCommand;
    private Command optionsCommand;

    private ConfirmAlert insuranceAlert;

    private Form optionsForm;
    private ChoiceGroup betChoice;
    private ChoiceGroup decksChoice;
    private Command okCommand;
    private Command cancelCommand;

    /**
     * Initializes the settings and icons once
     */
    static {

        // create the icons that will be shared by every instance
        try {

            // get the player settings
            bet = AppSettings.getInt("Blackjack-Bet", 5);
            // Settings are read before any image is loaded, so an image failure cannot leave them
            // unset. If one image load throws, the images after it stay null.
            decks = AppSettings.getInt("Blackjack-Decks", 6);
            gamesPlayed = AppSettings.getInt("Blackjack-Games", 0);
            wins = AppSettings.getInt("Blackjack-Wins", 0);
            bank = AppSettings.getInt("Blackjack-Bank", 5000);

            // create the table image
            tableImage = Image.createImage("/net/fenrivel/game/blackjack/icons/table.jpg");

            // create the ball icon that marks the current hand
            ballIcon = Image.createImage("/net/fenrivel/game/blackjack/icons/ball24.png");

            // create the icon for the chip count
            chipsIcon = Image.createImage("/net/fenrivel/game/blackjack/icons/chips32.png");

            // create the icon for the money count
            moneyIcon = Image.createImage("/net/fenrivel/game/blackjack/icons/money32.png");
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Initializes the screen to play blackjack
     */
    public BlackjackCanvas() {

        // set the window title
        setTitle("Blackjack");

        // create the commands for game selection
        exitCommand = new Command("Exit", Command.EXIT, 1);
        newCommand = new Command("New", Command.SCREEN, 1);
        hitCommand = new Command("Hit", Command.SCREEN, 2);
        standCommand = new Command("Stand", Command.SCREEN, 3);
        doubleCommand = new Command("Double Down", Command.SCREEN, 4);
        splitCommand = new Command("Split", Command.SCREEN, 5);
        surrenderCommand = new Command("Surrender", Command.SCREEN, 6);
        optionsCommand = new Command("Options", Command.SCREEN, 7);

        // set the commands for the screen
        addCommand(exitCommand);
        addCommand(hitCommand);
        addCommand(standCommand);
        addCommand(doubleCommand);
        addCommand(splitCommand);
        addCommand(surrenderCommand);
        addCommand(newCommand);
        addCommand(optionsCommand);

        // allow the command to be listened and acted upon
        setCommandListener(this);

        // marker for the player money, so they know if they won or not
        lastBank = bank; 

        // create a card shuffler with an array containing the cards based on how many decks the dealer
        // is using
        shoe = new ShuffleBag(createShoe(decks));

        // create the dealer's hand
        dealerHand = new Hand();

        playerHands = new Hand[2];
        playerHands[0] = new Hand();
        playerHands[1] = new Hand();

        // initiate the hand
        deal();
    }

    /**
     * Creates an array that contains cards, when shuffled represents a deck of
     * cards
     *
     * @param decks the number of decks used
     * @return an array of cards that represent decks
     */
    private static LazyImage[] createShoe(int decks) {

        // if zero was selected, default it to 4 decks
        if (decks <= 0) {

            // The default applies to this shoe only; the caller's decks value is not changed.
            decks = 4;
        }

        // create the shoe
        LazyImage[] shoe = new LazyImage[52 * decks];

        // add all the cards for number of decks
        for (int x = 0; x < 52 * decks; x++) {

            // x % 52 repeats the entries of CardSet.cards once per deck. With 2 decks, 104 slots
            // are filled and slot 60 holds cards[8]. The same LazyImage objects are shared between
            // decks.
            shoe[x] = CardSet.cards[x % 52];
        }

        return shoe;
    }

    /**
     * Asks the player whether they want insurance against the dealer having blackjack
     */
    private ConfirmAlert getInsuranceAlert() {

        // Built once per instance and reused for every insurance offer. The callback reads this
        // instance's dealerHand at the time it runs.
        if (insuranceAlert == null) {

            insuranceAlert = new ConfirmAlert("Would you like insurance?",

                // the confirmed callback
                new Callback() {

                    // On dealer 21 the addBank and subtractBank calls cancel, so the bank is
                    // unchanged and the round ends with hand 0 finished. Otherwise the player pays
                    // half the bet rounded up, e.g. 3 on a bet of 5, and play continues.
                    public final void execute() {

                        // if the dealer has blackjack, the insurance pays out
                        if (dealerHand.total == 21) {

                            // add the bet to the bank
                            addBank(getBet());

                            // the dealer's blackjack takes the main bet
                            subtractBank(getBet());

                            // say the dealer has blackjack and finish the hand
                            dealerHand.status = 1;
                            playerHands[0].status = 1;
                        }
                        // if the dealer does not have blackjack, then the player loses the
                        // insurance, which is half of their bet
                        else {

                            // remove the insurance bet
                            subtractBank((int) ((double) getBet() / 2 + 0.5D));
                        }
                    }
                });
        }

        return insuranceAlert;
    }

    /**
     * Options available when the hand is finished
     */
    private Form getOptionsForm() {

        // The form, the choices and OK/Cancel are built once. The selections are re-synced from
        // bet and decks on every call.
        if (optionsForm == null) {

            // the available options for bets
            String[] betChoices = new String[] {"5", "10", "25", "50", "100"};

            // create the UI component for betting
            betChoice = new ChoiceGroup("Bet:", Choice.EXCLUSIVE, betChoices, null);

            // the available number of decks a dealer can use
            String[] decksChoices = new String[] {"1", "2", "4", "6", "8"};

            // create the UI component for picking the amount of decks
            decksChoice = new ChoiceGroup("Decks:", Choice.EXCLUSIVE, decksChoices, null);

            // create the save and cancel commands
            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            // create the options form
            optionsForm = new Form("Options");

            // add the UI components to the UI
            optionsForm.append(betChoice);
            optionsForm.append(decksChoice);

            // add the commands to the UI
            optionsForm.addCommand(okCommand);
            // OK and Cancel arrive at this same listener, so commandAction handles both the table
            // and the options screen.
            optionsForm.addCommand(cancelCommand);

            // listen for the commands
            optionsForm.setCommandListener(this);
        }

        // select the correct bet option
        switch (bet) {

            case 5:
                betChoice.setSelectedIndex(0, true);
                break;
            case 10:
                betChoice.setSelectedIndex(1, true);
                break;
            case 25:
                betChoice.setSelectedIndex(2, true);
                break;
            case 50:
                betChoice.setSelectedIndex(3, true);
                break;
            case 100:
                betChoice.setSelectedIndex(4, true);
                break;
        }

        // select the correct number of decks
        decksChoice.setSelectedIndex(decks / 2, true);

        // decks / 2 maps the stored count onto decksChoice indices: 1→0, 2→1, 4→2, 6→3, 8→4. A bet
        // outside 5, 10, 25, 50 and 100 matches no case and leaves the previous selection.
        return optionsForm;
    }

    /**
     * Saves the player statistics
     */
    private static void saveStats() {

        // set the values that will be saved
        AppSettings.putInt("Blackjack-Bank", bank);
        AppSettings.putInt("Blackjack-Games", gamesPlayed);
        AppSettings.putInt("Blackjack-Wins", wins);

        // save the values
        try { AppSettings.save(); }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sets up a new hand
     */
    private void deal() {

        // only deal if the hand is finished
        if (dealerHand.status != 0) {

            // if there are not enough cards, shuffle the shoe
            if (shoe.remaining() < decks * 26) {

                // Reshuffles once fewer than half the shoe's cards remain. With 6 decks (312
                // cards) that is below 156.
                shoe.shuffle();
            }

            // the player has not been dealt two hands
            split = false;
            // the player and dealer have not tied
            pushed = false;
            // the hand being played is the first one
            currentHand = 0;

            // increase the amount of times the player has played
            ++gamesPlayed;

            // the player's money before this hand
            lastBank = bank;

            // clear the hands before being played
            dealerHand.reset();
            playerHands[0].reset();
            playerHands[1].reset();

            // determine the cards have been clear and are on going
            dealerHand.status = 0;
            // Only hand 0 is set back to 0. Hand 1 keeps whatever status reset() leaves, and in an
            // unsplit round settle() needs that status to be nonzero.
            playerHands[0].status = 0;

            // deal the hand, each player gets two and the dealer gets two
            playerHands[0].addCard(shoe.draw());
            // Cards go player, dealer, player, dealer. The dealer's cards[0] is the one checked
            // for insurance. cards[1] is drawn face down in paint() while status is 0.
            dealerHand.addCard(shoe.draw());
            playerHands[0].addCard(shoe.draw());
            dealerHand.addCard(shoe.draw());

            // If both the user and the dealer have blackjack then its a push, the dealer does not wins
            if (playerHands[0].isBlackjack() && dealerHand.isBlackjack()) {

                // the hand has finished
                dealerHand.status = 1;

                // the player and dealer tied
                pushed = true;

                // save the user stats
                saveStats();
            }
            // the player has blackjack, the player automatically wins
            else if (playerHands[0].isBlackjack()) {

                // the hand is over
                dealerHand.status = 1;

                // add the winnings to the player
                bank += (int) (bet * 1.5 + 0.5);

                // increase the wins and save
                ++wins;

                // store the stats, incase the player closed the game, this or the user was saved
                saveStats();
            }
            // if the dealer has an ACE then the gamer is asked if they want insurance
            else if (dealerHand.cards[0].id == 11) {

                // refresh the UI to show the cards that have been dealt
                repaint();

                // ask the player if they would like insurance against the dealer having blackjack
                ScreenManager.pushScreen(getInsuranceAlert());

                // store the stats, incase the player closed the game, this or the user was saved
                saveStats();
            }
        }
    }

    /**
     * When the game starts and the player has only received two cards and chooses to Surrender they will
     * lose half of their bet, which is the pot
     */
    private void surrender() {

        // if the dealer has not finished his hand
        if (dealerHand.status == 0 && split == false &&
            playerHands[0].cardCount == 2 && playerHands[0].stood == false) {

            // remove half the bet the player wagered. Note that this number has been
            // rounded up
            bank -= (int) ((double) bet / 2 + 0.5D);

            // the player has surrendered, therefore loses half of the money they bet
            playerHands[0].status = 3;

            // the hand is over, the dealer does not continue with the hand
            dealerHand.status = 1;

            // store the stats, incase the player closed the game, this or the user was saved
            saveStats();
        }
    }

    /**
     * Hit: indicates that the player wants another card
     */
    private void hit() {

        // if the dealer has not finished the hand
        if (dealerHand.status == 0) {

            // deal another card, if successful check if the player bust
            playerHands[currentHand].addCard(shoe.draw());

            // if the player reached 21, move to the next hand or let the dealer take their turn
            if (playerHands[currentHand].total == 21) {

                // the player's hand is finished
                playerHands[currentHand].status = 1;
            }
            // if the user bust, move to the next hand or let the dealer take their turn
            else if (playerHands[currentHand].total > 21) {

                // the player bust
                playerHands[currentHand].status = 2;
            }

            // if the player is playing two hands
            if (split) {

                // if the non-current hand has not finished, which is possible because the user can
                // win or bust on the first hand
                if (playerHands[(currentHand + 1) % 2].status == 0) {
                    
                    // move to the next hand
                    currentHand = (currentHand + 1) % 2;
                }
            }
        }
    }

    /**
     * Stand: indicates the player does not want another card and the current hand has ended, however the
     * dealer and player may play another hand
     */
    private void stand() {

        // if the dealer has not finished the hand
        if (dealerHand.status == 0) {

            // if the player's hand has not finished
            if (playerHands[currentHand].status == 0) {

                // the player wants to stand
                playerHands[currentHand].status = 1;
            }

            // the next hand
            int nextHand = (currentHand + 1) % 2;

            // if the player if playing two hands, and the other hand has not finished
            if (split && playerHands[nextHand].status == 0) {
                
                // move to the next hand
                currentHand = nextHand;
            }
        }
    }

    /**
     * Double Down: means the player can bet the equivalent of the amount they initially bet, when the game
     * begins. However they can only receive one more card (Hit) and then the hand ends.
     */
    private void doubleDown() {

        // if the player has two cards, they can double down before taking a card, and the dealer has not
        // finished the hand
        if (playerHands[currentHand].cardCount == 2 && dealerHand.status == 0) {

            // the player wants to stand
            playerHands[currentHand].stand();

            // deal the card
            playerHands[currentHand].addCard(shoe.draw());

            // store which state
            if (playerHands[currentHand].total > 21) {

                // the player bust
                playerHands[currentHand].status = 2;
            }
            else {

                // the player's hand is finished
                playerHands[currentHand].status = 1;
            }

            // if the player is playing two hands
            if (split) {

                // if the non-current hand has not finished, which is possible because the user can
                // win or bust on the first hand
                if (playerHands[(currentHand + 1) % 2].status == 0) {

                    // move to the next hand
                    currentHand = (currentHand + 1) % 2;
                }
            }
        }
    }

    /**
     * Split: Indicates that the player wants to split their hand by removing their second card and
     * creating a new hand out of it. The player hand must be equivalent in value. During the hand, the
     * cards will be dealt out for each hand and the player can hit or stand accordingly.
     */
    private void split() {

        // if the player has two cards, the dealer has not finished, and the player has not already played
        // a split hand, and the player hand contains two cards of the same value: e.g. the two of hearts
        // and the two of spades
        if (playerHands[0].cardCount == 2 && dealerHand.status == 0 && split == false &&
            // split if the card values are the same
            playerHands[0].cards[0].id == playerHands[0].cards[1].id) {

            // the player has split their hand
            split = true;

            // get each card in the current hand
            LazyImage[] cards = playerHands[0].cards;

            // clear the current hands
            playerHands[0].reset();
            // Split is allowed once, only on hand 0's first two cards, and only when both card ids
            // are equal. cards is read before reset(), so this step relies on reset() leaving
            // cards[0] and cards[1] readable.
            playerHands[1].reset();

            // set both hands as ongoing
            playerHands[0].status = 0;
            playerHands[1].status = 0;

            // set each players card into the new hands
            playerHands[0].addCard(cards[0]);
            // Each hand starts with one card of the pair and then gets one fresh card, hand 0
            // first. A hand whose first card id is 11, or that reaches 21, is finished at that
            // point, and play moves to hand 1 if hand 0 finished. If both hands finish here, the
            // following settle() resolves the round.
            playerHands[1].addCard(cards[1]);

            // deal the first hand
            playerHands[0].addCard(shoe.draw());

            // a split with aces forces the hand to stand
            if (playerHands[0].cards[0].id == 11 ||
                // or the player automatically stands if they have 21
                playerHands[0].total == 21) {

                // the player's hand is finished
                playerHands[0].status = 1;

                // move to the next hand
                currentHand = 1;
            }

            // deal the second hand
            playerHands[1].addCard(shoe.draw());

            // a split with aces forces the hand to stand
            if (playerHands[1].cards[0].id == 11 ||
                // or the player automatically stands if they have 21
                playerHands[1].total == 21) {

                // the player's hand is finished
                playerHands[1].status = 1;
            }
        }
    }

    /**
     * Determines if the player beats the dealer and adjust the dealers and players bank accordingly, also
     * keeps statistics
     */
    private void settle() {

        // if the dealer is still playing and both player hands are finished
        if (dealerHand.status == 0 &&
            playerHands[0].status != 0 && playerHands[1].status != 0) {

            // hit while the dealer has a total in his hand that is less than 17
            while (dealerHand.total < 17) {

                // add a card to the dealers hand
                dealerHand.addCard(shoe.draw());
            }

            // the dealer has finished their hand regardless if he bust
            dealerHand.status = 1;

            // if the dealer bust
            if (dealerHand.total > 21) {

                // if the player did not bust then they win
                if (playerHands[0].status == 1) {

                    // increase the win count
                    ++wins;

                    // pay the player, if they have blackjack then they get one and a half
                    // times their wager, rounded up!
                    if (split == false && playerHands[0].isBlackjack()) {

                        // A natural pays one and a half times the bet, rounded half up: bet 5 pays
                        // 8, bet 25 pays 38. Split hands never get this rate.
                        bank += (int) (bet * 1.5 + 0.5);
                    }
                    // a doubled down hand wins two times the bet
                    else if (playerHands[0].stood) {

                        // settle() treats stood as a doubled wager, so a hand marked stood wins or
                        // loses 2 * bet in every branch.
                        bank += 2 * bet;
                    }
                    // otherwise they win their bet
                    else {

                        bank += bet;
                    }
                }
                // if the player bust, they lose even though the dealer bust too
                else if (playerHands[0].status == 2) {

                    // With a dealer bust, a busted hand still loses its wager.
                    bank -= playerHands[0].stood ? 2 * bet : bet;
                }

                // if the user was split and did not bust on the second hand then they win
                if (split && playerHands[1].status == 1) {

                    // increase the win count
                    ++wins;

                    // a doubled down hand wins two times the bet
                    if (playerHands[1].stood) {

                        bank += 2 * bet;
                    }
                    // otherwise they win their bet
                    else {

                        bank += bet;
                    }
                }
                // a busted second hand loses too
                else if (split && playerHands[1].status == 2) {

                    bank -= playerHands[1].stood ? 2 * bet : bet;
                }
            }
            // if the dealer did not bust, but reached blackjack
            else if (dealerHand.isBlackjack()) {

                // if the user was split, both hands lose
                if (split) {

                    // With a split, a dealer blackjack takes one bet from each hand.
                    bank -= (2 * bet);
                }
                // the user is not split
                else {

                    // if the player did not reach blackjack
                    if (!playerHands[0].isBlackjack()) {

                        // remove their money
                        bank -= bet;
                    }
                }
            }
            // if the dealer did not bust or reach blackjack
            else {

                // if the player bust
                if (playerHands[0].status == 2) {

                    // They lose
                    bank -= bet;

                    // if the hand was doubled down, they also lose the doubled wager
                    if (playerHands[0].stood) {

                        // The loss is applied in two steps of bet, giving 2 * bet for a doubled
                        // hand.
                        bank -= bet;
                    }
                }
                // if the player finished the hand without busting
                else if (playerHands[0].status == 1) {

                    // if the dealer has a higher total than the player, the dealer wins
                    if (dealerHand.total > playerHands[0].total) {

                        // They lose
                        bank -= bet;

                        // if the hand was doubled down, they also lose the doubled wager
                        if (playerHands[0].stood) {

                            bank -= bet;
                        }
                    }
                    // if the dealer has a lower total than the player, the player wins
                    else if (dealerHand.total < playerHands[0].total) {

                        // increase the win count
                        ++wins;

                        // they win
                        bank += bet;

                        // if the hand was doubled down, they also win the doubled wager
                        if (playerHands[0].stood) {

                            // Equal totals fall through both comparisons and leave the bank
                            // untouched. The lastBank check below then marks the round as pushed.
                            bank += bet;
                        }
                    }
                }

                // player was split into two hands?
                if (split) {

                    // if the second hand bust
                    if (playerHands[1].status == 2) {

                        // They lose
                        bank -= bet;

                        // if the hand was doubled down, they also lose the doubled wager
                        if (playerHands[1].stood) {

                            bank -= bet;
                        }
                    }
                    // if the second hand finished without busting
                    else if (playerHands[1].status == 1) {

                        // if the dealer has a higher total than the player, the dealer wins
                        if (dealerHand.total > playerHands[1].total) {

                            // They lose
                            bank -= bet;

                            // if the hand was doubled down, they also lose the doubled wager
                            if (playerHands[1].stood) {

                                bank -= bet;
                            }
                        }
                        // if the dealer has a lower total than the player, the player wins
                        else if (dealerHand.total < playerHands[1].total) {

                            // increase the win count
                            ++wins;

                            // they win
                            bank += bet;

                            // if the hand was doubled down, they also win the doubled wager
                            if (playerHands[1].stood) {

                                // The PUSH result comes from the net change only. Any round whose
                                // wins and losses cancel, such as one split hand winning and the
                                // other losing the same amount, leaves bank equal to lastBank and
                                // is shown as PUSH.
                                bank += bet;
                            }
                        }
                    }
                }
            }

            // if the bank is unchanged, the player won no money and tied with the dealer
            if (lastBank == bank) {

                // the player tied with the dealer
                pushed = true;
            }

            // store the stats, incase the player closed the game, this or the user was saved
            saveStats();
        }
    }

    /**
     * Takes the last pressed key from the numpad and acts on that command
     *
     * @param keyCode an int representing the key being pressed.
     *
     */
    public final void keyPressed(int keyCode) {

        switch (getGameAction(keyCode)) {

            // when this key is press hit() is executed, then settle()
            case Canvas.RIGHT:

                // With a split, hit() moves currentHand to the other hand after every card while
                // that hand is still open. Hits therefore alternate between the two hands rather
                // than finishing one first.
                hit();
                // settle() acts only while dealerHand.status is 0 and both player hands are
                // nonzero, so calling it after every action ends the round as soon as the last
                // hand finishes. The dealer then draws until the total is 17 or more, so it stands
                // on any 17.
                settle();
                break;

            // when this key is press stand() is executed, then settle()
            case Canvas.FIRE:

                // stand if it not the beginning of a hand
                if (dealerHand.status == 0) {

                    // FIRE stands while a round is in play and deals a new round once it is over.
                    stand();
                    settle();
                }
                // deal a new hand
                else { deal(); }
                break;

            // when this key is press doubleDown() is executed, then settle()
            case Canvas.UP:

                // doubleDown() works on the current hand, split or not, while that hand holds two
                // cards. It draws exactly one card and finishes the hand, marking it stood so that
                // settle() counts 2 * bet.
                doubleDown();
                settle();
                break;

            // when this key is press split() is executed, then settle()
            case Canvas.DOWN:

                split();
                settle();
                break;

            // when this key is press surrender() is executed
            case Canvas.LEFT:

                // Surrender is allowed only on the first two cards of an unsplit hand that is not
                // stood. It charges half the bet rounded up (bet 5 costs 3, bet 25 costs 13). It
                // finishes the dealer hand itself, so no settle() follows.
                surrender();
                break;

            // any unknown pressed key
            default:

                // do not update the screen
                return;
        }

        // update the screen
        repaint();
    }

    /**
     * Acts on the commands pressed and calls its functions
     *
     * @param command the command pressed
     * @param displayable the screen from which it came
     *
     */
    public final void commandAction(Command command, Displayable displayable) {

        // deal a new hand
        if (command == newCommand) {

            // deal() does nothing while dealerHand.status is 0, so New has no effect mid-round.
            // When it does deal, it counts a game, records lastBank and may reshuffle.
            deal();
        }
        // when this key is press all hit() is executed, then settle()
        else if (command == hitCommand) {

            hit();
            settle();
        }
        // when this key is press stand() is executed, then settle()
        else if (command == standCommand) {

            stand();
            settle();
        }
        // when this key is press doubleDown() is executed, then settle()
        else if (command == doubleCommand) {

            doubleDown();
            settle();
        }
        // when this key is press split() is executed, then settle()
        else if (command == splitCommand) {

            split();
            settle();
        }
        // when this key is press surrender() is executed
        else if (command == surrenderCommand) {

            surrender();
        }
        // pop the screen
        else if (command == exitCommand) {

            // pop this screen
            ScreenManager.popScreen();

            // store the stats, incase the player closed the game, this or the user was saved
            saveStats();
        }
        // if the options command was pressed and the hand is finished
        else if (command == optionsCommand && dealerHand.status != 0) {

            // Options open only after a round is over, so bet and deck changes never apply to a
            // hand in progress.
            ScreenManager.pushScreen(getOptionsForm());
        }
        // if the cancel button was pressed
        else if (command == cancelCommand) {

            ScreenManager.popScreen();
        }
        // commit changes.
        else if (command == okCommand) {

            // set the player's bet
            switch (betChoice.getSelectedIndex()) {

                case 0:
                    bet = 5;
                    break;
                case 1:
                    bet = 10;
                    break;
                case 2:
                    bet = 25;
                    break;
                case 3:
                    bet = 50;
                    break;
                case 4:
                    bet = 100;
                    break;
            }

            // set the number of decks used
            decks = decksChoice.getSelectedIndex() * 2;

            // default the decks to 1 if it was zero
            if (decks == 0) { decks = 1; }

            // create the shoe
            shoe.setCards(createShoe(decks));

            // store the settings
            AppSettings.putInt("Blackjack-Bet", bet);
            // Index * 2 maps the choice back: 0 gives 0, which is turned into 1; then 1→2, 2→4,
            // 3→6, 4→8. This is the inverse of decks / 2 in getOptionsForm(). The new shoe
            // replaces the old cards right away.
            AppSettings.putInt("Blackjack-Decks", decks);

            // save the settings
            try { AppSettings.save(); }
            catch (Exception e) {

                e.printStackTrace();
            }

            // pop the screen
            ScreenManager.popScreen();
        }

        // update the screen
        repaint();
    }

    /**
     * Paints the current screen
     *
     * @param graphics the graphic object used to draw an image on this canvas
     *
     */
    public final void paint(Graphics graphics) {

        // Sets the current color to the specified RGB values. All subsequent graphics operations
        // will use this specified color.
        graphics.setColor(0, 0, 0);

        // Fill the entire game with black
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // Draw the table image, center it by picking the middle of width,height and translating it
        // to the position
        graphics.drawImage(tableImage,  getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        // set the font to the large bold system font
        graphics.setFont(font);

        // Sets the current color to the specified RGB values. All subsequent graphics operations
        // will use this specified color.
        graphics.setColor(255, 0, 255);

        int buffer;

        // get the larger value: font height or the chip icon's height for the spacing between rows
        if ((buffer = graphics.getFont().getHeight()) < chipsIcon.getHeight()) {

            buffer = chipsIcon.getHeight();
        }

        // buffer is the row height for the bet and money lines: the larger of the font height and
        // the chip icon height, plus 5. With a 20-pixel font and a 32-pixel icon it is 37; on a
        // 320-pixel screen the bet row ends at y 226 and the money row at 263.
        buffer += 5;

        // the x position to draw the strings near the chip and money icons
        int x = getWidth() - chipsIcon.getWidth() - 2;
        // the beginning y position to draw the strings near the chip and money icons
        int y = getHeight() - (2 * buffer) - 20;

        // draw a chip icon near the right side
        graphics.drawImage(chipsIcon, getWidth(), y, Graphics.RIGHT | Graphics.BOTTOM);

        // draw the player's bet
        graphics.drawString(String.valueOf(bet), x, y, Graphics.RIGHT | Graphics.BOTTOM);

        // the next y position
        y += buffer;

        // draw a money icon near the right side
        graphics.drawImage(moneyIcon,  getWidth(), y, Graphics.RIGHT | Graphics.BOTTOM);

        // draw the player's money total
        graphics.drawString(String.valueOf(bank), x, y, Graphics.RIGHT | Graphics.BOTTOM);

        // where the x position is for the dealer's hand
        int dealerX = 5;
        // where the y position is for the dealer's hand
        int dealerY = 2;

        // get the dealer's hand
        LazyImage[] cards = dealerHand.cards;

        // go through each card and draw it
        for (int i = 0; i < dealerHand.cardCount; ++i) {

            // wrap to the next row if the card would run off the screen
            if (dealerX + cards[i].getImage().getWidth() > getWidth() - 32) {

                // reset x and increase y by the buffer
                dealerX = 5;
                // Dealer cards wrap 32 pixels before the right edge, player cards at the edge
                // itself. Each card advances 10 pixels, so cards overlap, and a wrapped row sits
                // 15 pixels lower.
                dealerY += 15;
            }

            // hide the dealer's second card while the hand is still being played
            if ((i == 1 && dealerHand.status == 0)) {

                // draw the card but display the back of card, so the player can not see it until the end
                // of the hand
                graphics.drawImage(CardSet.cardBack, dealerX, dealerY, 0);
            }
            else {

                // draw the current card at x and y position
                graphics.drawImage(cards[i].getImage(), dealerX, dealerY, 0);
            }

            // increment the x by 10, as to simulate a hand and draw the next card after this one
            dealerX += 10;
        }

        // where the x position is for the player's hand
        int playerX = 5;
        // where the y position is for the player's hand
        int playerY;

        // The game has been split into two hands, so reposition the player's hands
        if (split) {

            // In a split, the first hand starts 132 pixels above the bottom but never less than 64
            // pixels below the dealer's last row. On a 320-pixel screen with no dealer wrap it
            // starts at y 188.
            if ((playerY = getHeight() - 132) < dealerY + 64) {

                playerY = dealerY + 64;
            }
        }
        // a few pixels between dealer and player card if not in split mode
        else { playerY = getHeight() - 66; }

        // get first player's hand
        cards = playerHands[0].cards;

        // go through each card and draw it
        for (int i = 0; i < playerHands[0].cardCount; ++i) {

            // wrap to the next row if the card would run off the screen
            if (playerX + cards[i].getImage().getWidth() > getWidth()) {

                // reset x and increase y by the buffer
                playerX = 5;
                playerY += 15;
            }

            // draw the current card at x and y position
            graphics.drawImage(cards[i].getImage(), playerX, playerY, 0);

            // increment the x by 10, as to simulate a hand and draw the next card after this one
            playerX += 10;
        }

        // Continue with second hand
        if (split) {

            // mark the first hand as the current hand
            if (currentHand == 0) { graphics.drawImage(ballIcon,  playerX + 2,  playerY + 20, 0); }

            // second player's hand
            playerX = 5;
            // place the second hand near the bottom, but at least 30 pixels below the first hand
            int firstHandY = playerY;
            // The second hand normally sits 66 pixels above the bottom, pushed down to at least 30
            // pixels below the first hand's last row.
            if ((playerY = getHeight() - 66) < (firstHandY + 30)) {

                playerY = firstHandY + 30;
            }

            // get second player's hand
            cards = playerHands[1].cards;

            // go through each card and draw it
            for (int i = 0; i < playerHands[1].cardCount; ++i) {

                // wrap to the next row if the card would run off the screen
                if (playerX + cards[i].getImage().getWidth() > getWidth()) {

                    // reset x and increase y by the buffer
                    playerX = 5;
                    playerY += 15;
                }

                // draw the current card at x and y position
                graphics.drawImage(cards[i].getImage(), playerX, playerY, 0);

                // increment the x by 10, as to simulate a hand and draw the next card after this one
                playerX += 10;
            }

            // if on the second hand draw a ball near the second hand
            if (currentHand == 1) { graphics.drawImage(ballIcon,  playerX + 2,  playerY + 20, 0); }
        }

        // BUST! is checked first, so a busted hand shows BUST! even after the round ends. The
        // dealer total appears only once dealerHand.status is nonzero.
        String total = null;

        // if the user bust, then they shall not be shown their hidden total
        if (playerHands[0].total > 21) {

            // the player bust
            total = "BUST!";
        }
        // if the dealer is still playing, don't show the dealers total
        else if (dealerHand.status == 0) {

            // let the player know, but don't tell them the dealers total
            total = String.valueOf(playerHands[0].total);
        }
        // the hand is over, show the player's and dealer's totals
        else {

            // the players and dealers total
            total = playerHands[0].total + " : " + dealerHand.total;
        }

        // determine where the totals should go on the screen
        x = getWidth() - 5;
        // In a split, hand 0's total is drawn one buffer row above hand 1's.
        y = getHeight() - 5;

        // if a split occurred, then the second total must be drawn on a different level than the first
        if (split) {

            // draw the first total on the right, one row above the bottom
            graphics.drawString(total, x, y - buffer, Graphics.RIGHT | Graphics.BOTTOM);

            // the text to show either "BUST" on the second hand, or the second hand total
            if (playerHands[1].total > 21) {

                total = "BUST!";
            }
            // if the dealer is still playing, don't show the dealers total
            else if (dealerHand.status == 0) {

                // let the player know, but don't tell them the dealers total
                total = String.valueOf(playerHands[1].total);
            }
            else {

                // the players and dealers total
                total = playerHands[1].total + " : " + dealerHand.total;
            }
        }

        // draw the total(s)
        graphics.drawString(total, x, y, Graphics.RIGHT | Graphics.BOTTOM);

        // tell the player if they have won, lost or tied with the dealer
        if (dealerHand.status != 0) {

            // PUSH takes precedence over BLACKJACK, which is judged on currentHand only. Otherwise
            // the sign of bank - lastBank picks LOSE or WIN, and an unchanged bank with pushed
            // false shows nothing.
            String result = null;

            // if the player tied with the dealer
            if (pushed) {

                // display the PUSH message
                result = "PUSH!";
            }
            // if the player has reached blackjack
            else if (playerHands[currentHand].isBlackjack()) {

                result = "BLACKJACK!";
            }
            // if the last bank is greater than the current bank, the player lost
            else if (lastBank > bank) {

                // display the LOSE message
                result = "LOSE!";
            }
            // if the current bank is now greater
            else if (lastBank < bank) {

                // display the WIN message
                result = "WIN!";
            }

            // display the result if there is one
            if (result != null) {

                // draw the text in the center of the screen
                graphics.drawString(result, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Returns the dealer's hand
     *
     * @return the dealer's hand
     */
    public static Hand getDealerHand(BlackjackCanvas instance) {

        // Static accessor that takes the instance, since the hands belong to each instance while
        // bank and bet are static.
        return instance.dealerHand;
    }

    /**
     * Adds to the player's bank
     *
     * @param amount the amount to be added to the bank
     *
     * @return the new player bank total
     */
    public static int addBank(int amount) {

        // Returns the bank after the change. Neither this method nor subtractBank bounds the bank,
        // so it can go below zero.
        return bank += amount;
    }

    /**
     * Returns the current bet
     *
     * @return the current bet
     */
    public static int getBet() {

        return bet;
    }

    /**
     * Returns the player's hands
     *
     * @return the player's hands
     */
    public static Hand[] getPlayerHands(BlackjackCanvas instance) {

        return instance.playerHands;
    }

    /**
     * Removes from the player's bank
     *
     * @param amount the amount to be removed from the bank
     *
     * @return the new player bank total
     */
    public static int subtractBank(int amount) {

        return bank -= amount;
    }
}
