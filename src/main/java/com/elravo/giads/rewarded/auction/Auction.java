package com.elravo.giads.rewarded.auction;

import com.elravo.giads.GIAds;
import com.elravo.giads.common.DebugHooks;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.User;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.AdsReason;
import com.elravo.giservices.utils.GIHTTPBatching;
import com.elravo.giservices.utils.GILogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Auction is managing list of Bidders and determines winner
 */
public class Auction
{
    public static String adType = "rew";

    /**
     * Current auction state
     */
    public enum AuctionState
    {
        NONE,
        RUNNING,
        FINISHED
    }

    /**
     * State only moves NONE, then RUNNING, then FINISHED. Bids are taken only while RUNNING.
     */
    private AuctionState state;     //current auction state

    private List<BidEntry> bids;    //bids gained from the bidders
    private AuctionListener listener;   //listener of Auction results
    private AdsSlot slot;               //request for auction
    private Timer timer;

    private User user;

    private int timeout;            //base wait for bids, in milliseconds

    private GIAds ads;

    private Stats stats;
    private int auctionIndex;
    private String winnerId;
    private long startTime;
    private int highestBid;

    /**
     * Creates auction
     * @param listener destination to return result of the auction
     * @param u target user for ad
     * @param slot target slot for ad
     */
    public Auction(GIAds ads, Stats stats, User u, AdsSlot slot, AuctionListener listener, int auctionIndex)
    {
        GILogger.d("Created auction for " + slot);
        state = AuctionState.NONE;
        this.ads = ads;
        this.user = u;
        this.slot= slot;
        this.listener = listener;
        this.bids = new LinkedList<BidEntry>();

        // This is the base wait. start adds getTimeout() seconds on top of it.
        this.timeout = AdsReason.GI_AUCTION_TIMEOUT;

        this.stats = stats;
        this.auctionIndex = auctionIndex;
        this.winnerId = "";
        this.startTime = System.currentTimeMillis();
        this.highestBid = 0;

        this.stats.OnAuctionStarted(this.slot.GetID(), adType, slot.GetBiddersCSV());
    }

    /**
     * Finishes auction - it just gets the highest bidder and notifies listeners
     */
    private synchronized void finishAuction()
    {
        GILogger.d("Auction finished");
        if (state == AuctionState.RUNNING)
        {
            if(timer!=null){
                timer.cancel();
            }
            // A null timer tells a later onTimeout that the auction already finished.
            timer = null;
            state = AuctionState.FINISHED;

            String auctionSummary = "";

            BidEntry largestBid = null;
            for (BidEntry b : bids) {
                // Only FINISHED bids compete. FAILED and TIMEOUT entries only appear in the
                // summary.
                if (b.state == BidEntry.BidState.FINISHED) {
                    if (largestBid != null)
                    {
                        // The first FINISHED bid is taken even at 0, so a lone zero bid still
                        // wins. The strict comparison keeps the earlier bid on ties, e.g. 5 then 5
                        // keeps the first.
                        if (largestBid.amount < b.amount && b.amount>0)
                            largestBid = b;
                    }else {
                        largestBid = b;
                    }
                }

                auctionSummary += b.bidder.getBidderName() +" "+b.state+" "+b.amount+"\n";

            }

            // The winner's own id is the impression id that the server callback confirms.
            if (largestBid != null && largestBid.bidder.getBidderId() != null)
                winnerId = largestBid.bidder.getBidderId();

            if (largestBid != null)
            {
                auctionSummary += "\nWINNER "+largestBid.bidder.getBidderName();
                ads.ShowDebugPopup(auctionSummary);
            }

            // Every other slot bidder gets a status. FINISHED at 0 gives NO_BID, any other
            // FINISHED amount gives NOT_HIGHEST_BID, and TIMEOUT gives BID_TIMEOUT. FAILED or
            // missing entries give NO_BID.
            if (largestBid != null) {
                GILogger.d("Auction amount: " + largestBid.amount + " winner: " + largestBid.bidder +" id: "+winnerId);

                //now when we have auction complete, we can fill all fails - bidder fails
                for (Bidder b : slot.GetBidders())
                {
                    // The winner is matched by reference, not by id.
                    if (b == largestBid.bidder)
                    {
                        b.onWon();
                        continue;
                    }

                    Bidder.BidStatus bStatus = Bidder.BidStatus.NO_BID;

                    for (BidEntry entry : bids) {
                        if (entry.bidder == b)
                        {
                            if(entry.state==BidEntry.BidState.FINISHED)
                                bStatus = entry.amount==0 ? Bidder.BidStatus.NO_BID : Bidder.BidStatus.NOT_HIGHEST_BID;

                            if(entry.state==BidEntry.BidState.TIMEOUT)
                                bStatus = Bidder.BidStatus.BID_TIMEOUT;

                            break;
                        }
                    }
                    b.setStatus(bStatus);
                }

                // The listener runs while this auction's lock is held, and before the stats call.
                listener.onAuctionFinished(this, largestBid);

                long timeElapsed = System.currentTimeMillis() - startTime;

                stats.OnAuctionCompleted(slot.GetID(),adType, slot.GetBiddersCSV(), largestBid.bidder.getBidderName(), timeElapsed);

            }else
            {
                GILogger.w("No winner for auction");
                listener.onAuctionFinished(this, null);
                stats.OnAuctionFailed(slot.GetID(),adType, slot.GetBiddersCSV());
            }
        }else
        {
            // A second finish call ends here and changes nothing.
            GILogger.e("Trying to finish auction in wrong state: "+state);
        }
    }

    /**
     * Called when auction timed out, so it called finishing routine
     */
    public synchronized void onTimeout()
    {
        // finishAuction nulls the timer, so a timeout firing after every bidder has answered is
        // skipped.
        if(timer==null){
            GILogger.d("Auction timeout was already cancelled, so skipping further routines");
           return;
        }
        GILogger.d("Auction timeout");

        String timedOutBidders = "";

        //for all bidders - who didn't bid - just mark them as TIMEOUT
        for (Bidder b : slot.GetBidders())
        {
            boolean alreadyInList = false;
            for (BidEntry entry : bids) {
                if(entry.bidder == b)
                {
                    alreadyInList = true;
                    break;
                }
            }

            if (!alreadyInList)
            {
                timedOutBidders+=b.getBidderName()+",";
                removeBid(b);

                bids.add(new BidEntry(b, slot, 0, "", BidEntry.BidState.TIMEOUT));
            }
        }

        stats.OnAuctionTimedout(slot.GetID(),adType, timedOutBidders);
        finishAuction();
    }

    /**
     * Returns timeout for this auction
     * Auctions after first are using default timeouts
     * @return timeout in seconds
     */
    public int getTimeout()
    {
        //if this is the first auction - then use longer timeout
        if (auctionIndex==0)
            return AdsSettings.FIRST_AUCTION_TIMEOUT;

        // Only auction index 0 gets extra seconds; later auctions use the base wait alone.
        return 0;
    }

    /*
    Returns GIAds instance
     */
    public GIAds getAds(){
        return ads;
    }

    /**
     * Returns bidderId that won auction
     * @return
     */
    public String getWinnerId(){
        return winnerId;
    }

    /**
     * Returns highest bid
     * @return
     */
    public int getHighestBid(){
        return highestBid;
    }


    /**
     * Returns auction user
     * @return
     */
    public User getUser(){
        return user;
    }

    /**
     * If auction single item
     * @return result
     */
    public synchronized boolean isSingleItemAuction()
    {
        // True only with exactly one bidder in the slot and the ONE_ITEM_AUCTION setting equal to
        // 1.
        return slot.GetBidders().size()==1 && AdsSettings.ONE_ITEM_AUCTION==1;
    }

    /**
     * Run auction
     */
    public synchronized void start()
    {
        GILogger.d("Running auction for "+slot);
        // An auction runs once. Calling start again only logs.
        if (state==AuctionState.NONE) {
            state = AuctionState.RUNNING;
        }else
        {
            GILogger.e("Can't RunAuction - we are busy: "+state);
            return;
        }

        //batch HTTP requests
        GIHTTPBatching.StartBatching();

        //tell all bidders we are bidding
        for (Bidder b : slot.GetBidders())
        {
            // A bidder may call onBidResult from inside startBidding. The lock is reentrant, so
            // this does not deadlock.
            b.startBidding(this);
        }

        GIHTTPBatching.EndBatching();

        //set timout for the auction based on start auction time
        if (state==AuctionState.RUNNING) {
            timer = new Timer();
            // Base milliseconds plus extra seconds times 1000. For example, a base of 5000 with 3
            // extra seconds waits 8000 ms.
            timer.schedule(new AuctionTimeoutTask(this), timeout+(getTimeout()*1000));
        }

    }


    /**
     * Called when some Bidder published his bid
     * @param bidder bidder which called
     * @param amount money value
     */
    public synchronized void onBidResult(Bidder bidder, int amount, Object data)
    {
        try {
            // If the debug hook throws, the result is dropped and the bidder counts as not having
            // bid.
            DebugHooks.checkScenario(DebugHooks.DebugScenario.AUCTION_FAIL_TIMEOUT);
        }catch (Exception ex)
        {
            GILogger.d("Ignoring result due to tests");
            return;
        }

        GILogger.d("BidResult "+bidder+" for "+amount);
        if (state==AuctionState.RUNNING)
        {
            // Test override: an exact class match with the configured test winner forces the
            // amount to 99999.
            if (bidder.getClass()==ads.GetWinnerForTest())
            {
                GILogger.d("Setting high bid for test");
                amount = 99999;
            }

            // highestBid covers all bidders and is never lowered when a bidder bids again lower.
            if (amount>highestBid)
                highestBid = amount;

            // A repeat bid replaces the earlier entry, so bids holds one entry per bidder and its
            // size counts distinct bidders.
            removeBid(bidder);

            bids.add(new BidEntry(bidder, slot, amount, data, BidEntry.BidState.FINISHED));

            // Finishes once every slot bidder has an entry, whether FINISHED or FAILED.
            if (bids.size()>=slot.GetBidders().size())
            {
                finishAuction();
            }

        }else
        {
            GILogger.e("Can't parse BidResult - we are not running: "+state);
        }

    }

    /**
     * OnBidFailed - bidder failed to bid, so we just pass it
     * @param bidder
     * @param reason
     */
    public synchronized void onBidFailed(Bidder bidder, String reason)
    {
        // Recorded even when the auction is not running.
        stats.OnBidderFailed(slot.GetID(),bidder.getBidderName(),reason);

        GILogger.d("BidFailed " + reason + " for " + bidder);
        if (state==AuctionState.RUNNING)
        {
            removeBid(bidder);

            bids.add(new BidEntry(bidder, slot, 0, null, BidEntry.BidState.FAILED));

            if (bids.size()>=slot.GetBidders().size())
            {
                finishAuction();
            }

        }else
        {
            GILogger.e("Can't parse BidResult - we are not running: "+state);
        }
    }

    /**
     * Drops bid from bids list
     * @param bidder bidder
     */
    private void removeBid(Bidder bidder)
    {
        // Removes only the first match; callers keep at most one entry per bidder.
        for (int i=0;i<bids.size();i++)
        {
            if (bids.get(i).bidder==bidder)
            {
                //we should have it removed and received another ads state
                GILogger.w("Bidder already bidded "+bidder);
                bids.remove(i);
                break;
            }
        }
    }
}
