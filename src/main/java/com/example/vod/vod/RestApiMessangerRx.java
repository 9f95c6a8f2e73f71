/*
 * Retrofit declarations of the server's calls, all POST. Each method takes the target address as
 * its first argument, so one client can reach whichever address the caller chooses. A @POST with
 * no path is accepted by Retrofit only because an @Url argument supplies it. Each returned
 * Observable is cold: every subscription sends a new request and emits one envelope, and nothing
 * here checks its status. When the payload arrives in data_enc, the envelope's type argument only
 * types the plain data field, so the caller decodes data_enc with a DataOutputV5 TypeToken of that
 * same type.
 */
package com.example.vod.vod;

import com.example.vod.vod.domain.basemodel.MessangerOutput;
import com.example.vod.vod.domain.basemodel.MessengerInput;
import com.example.vod.vod.domain.model.input.ActionOnMediaInput;
import com.example.vod.vod.domain.model.input.GenerateSignInTokenInput;
import com.example.vod.vod.domain.model.input.GetAccountInfoInput;
import com.example.vod.vod.domain.model.input.GetBaseInfoInput;
import com.example.vod.vod.domain.model.input.GetCastDetailsInput;
import com.example.vod.vod.domain.model.input.GetCastMediasInput;
import com.example.vod.vod.domain.model.input.GetCustomMenuItemsInput;
import com.example.vod.vod.domain.model.input.GetLinkObjectInput;
import com.example.vod.vod.domain.model.input.GetListItemsInput;
import com.example.vod.vod.domain.model.input.GetListingInput;
import com.example.vod.vod.domain.model.input.GetMediaByShareStringInput;
import com.example.vod.vod.domain.model.input.GetMediaInput;
import com.example.vod.vod.domain.model.input.GetMediaListInput;
import com.example.vod.vod.domain.model.input.GetNextEpisodeInput;
import com.example.vod.vod.domain.model.input.GetNextMediaInfoInput;
import com.example.vod.vod.domain.model.input.GetPlayContentInfoInput;
import com.example.vod.vod.domain.model.input.GetPlayInfoInput;
import com.example.vod.vod.domain.model.input.GetPlaySuggestedEpisodeInput;
import com.example.vod.vod.domain.model.input.GetRelatedInput;
import com.example.vod.vod.domain.model.input.GetSeasonEpisodesInput;
import com.example.vod.vod.domain.model.input.LogoutInput;
import com.example.vod.vod.domain.model.input.RegisterDeviceInput;
import com.example.vod.vod.domain.model.input.SendCodeInput;
import com.example.vod.vod.domain.model.input.SetSessionPlayDurationInput;
import com.example.vod.vod.domain.model.input.SignInByTokenInput;
import com.example.vod.vod.domain.model.input.SignInInput;
import com.example.vod.vod.domain.model.input.SetCurrentPlayTimeInput;
import com.example.vod.vod.domain.model.output.GenerateSignInTokenOutput;
import com.example.vod.vod.domain.model.output.GetAccountInfoOutput;
import com.example.vod.vod.domain.model.output.GetBaseInfoOutput;
import com.example.vod.vod.domain.model.output.GetCastDetailsOutput;
import com.example.vod.vod.domain.model.output.GetCastMediasOutput;
import com.example.vod.vod.domain.model.output.GetCustomMenuItemsOutput;
import com.example.vod.vod.domain.model.output.GetDcsOutput;
import com.example.vod.vod.domain.model.output.GetLinkObjectOutput;
import com.example.vod.vod.domain.model.output.GetListItemsOutput;
import com.example.vod.vod.domain.model.output.GetListingOutput;
import com.example.vod.vod.domain.model.output.GetMediaListOutput;
import com.example.vod.vod.domain.model.output.GetNextEpisodeInfoOutput;
import com.example.vod.vod.domain.model.output.GetNextMediaInfoOutput;
import com.example.vod.vod.domain.model.output.GetPlayContentInfoOutput;
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput;
import com.example.vod.vod.domain.model.output.GetPlaySuggestedEpisodeOutput;
import com.example.vod.vod.domain.model.output.GetRelatedOutput;
import com.example.vod.vod.domain.model.output.GetSeasonsEpisodesOutput;
import com.example.vod.vod.domain.model.output.RegisterDeviceOutput;
import com.example.vod.vod.domain.model.output.SendCodeOutput;
import com.example.vod.vod.domain.model.output.SignInByTokenOutput;
import com.example.vod.vod.domain.model.output.SignInOutput;
import com.example.vod.vod.domain.model.output.VodMediaEntityOutput;

import ir.jallavan.vod.domain.model.input.ViewCommercialInput;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The server's calls: each posts its envelope to the URL given; the server reads the method from
 * the envelope, not from the path.
 */
public interface RestApiMessangerRx {
    /**
     * GetBaseInfoInput travels inside the MessengerInput envelope, and the client's converter
     * turns the envelope into the request body.
     */
    @POST
    Observable<MessangerOutput<GetBaseInfoOutput>> getBaseInfo(@Url String url, @Body MessengerInput<GetBaseInfoInput> body);

    /**
     * Void as the envelope's type argument means the call carries no input of its own. The only
     * value a Void field can hold is null, so only the envelope's own fields matter.
     */
    @POST
    Observable<MessangerOutput<GetDcsOutput>> getDcs(@Url String url, @Body MessengerInput<Void> body);

    @POST
    Observable<MessangerOutput<SendCodeOutput>> sendCode(@Url String url, @Body MessengerInput<SendCodeInput> body);

    @POST
    Observable<MessangerOutput<GenerateSignInTokenOutput>> generateSignInToken(@Url String url, @Body MessengerInput<GenerateSignInTokenInput> body);

    @POST
    Observable<MessangerOutput<SignInByTokenOutput>> signInByToken(@Url String url, @Body MessengerInput<SignInByTokenInput> body);

    @POST
    Observable<MessangerOutput<SignInOutput>> signIn(@Url String url, @Body MessengerInput<SignInInput> body);

    @POST
    Observable<MessangerOutput<RegisterDeviceOutput>> registerDevice(@Url String url, @Body MessengerInput<RegisterDeviceInput> body);

    /**
     * The raw envelope type gives the converter no model class for data, so status and status_det
     * are read as usual and any data is left in a generic JSON-shaped form.
     */
    @POST
    Observable<MessangerOutput> logout(@Url String url, @Body MessengerInput<LogoutInput> body);

    /**
     * getMedia and getMediaByShareString answer with the same VodMediaEntityOutput. Only the input
     * differs, an id or a share string, so one result path serves both.
     */
    @POST
    Observable<MessangerOutput<VodMediaEntityOutput>> getMedia(@Url String url, @Body MessengerInput<GetMediaInput> body);

    @POST
    Observable<MessangerOutput<GetAccountInfoOutput>> getAccountInfo(@Url String url, @Body MessengerInput<GetAccountInfoInput> body);

    @POST
    Observable<MessangerOutput<VodMediaEntityOutput>> getMediaByShareString(@Url String url, @Body MessengerInput<GetMediaByShareStringInput> body);

    @POST
    Observable<MessangerOutput<GetSeasonsEpisodesOutput>> getEpisodes(@Url String url, @Body MessengerInput<GetSeasonEpisodesInput> body);

    @POST
    Observable<MessangerOutput<GetRelatedOutput>> getRelated(@Url String url, @Body MessengerInput<GetRelatedInput> body);

    /**
     * The Void payload type means only the envelope's status tells the caller whether the action
     * took. The same holds for setPlayPosition, setSessionPlayDuration and viewCommercial below.
     */
    @POST
    Observable<MessangerOutput<Void>> actionOnMedia(@Url String url, @Body MessengerInput<ActionOnMediaInput> body);

    @POST
    Observable<MessangerOutput<GetCastMediasOutput>> getCastMedias(@Url String url, @Body MessengerInput<GetCastMediasInput> body);

    @POST
    Observable<MessangerOutput<GetCastDetailsOutput>> getCastDetails(@Url String url, @Body MessengerInput<GetCastDetailsInput> body);

    /**
     * getWishList and search take the same input type and return the same GetMediaListOutput, so
     * one list-parsing path can serve both.
     */
    @POST
    Observable<MessangerOutput<GetMediaListOutput>> getWishList(@Url String url, @Body MessengerInput<GetMediaListInput> body);

    @POST
    Observable<MessangerOutput<GetMediaListOutput>> search(@Url String url, @Body MessengerInput<GetMediaListInput> body);

    @POST
    Observable<MessangerOutput<GetCustomMenuItemsOutput>> getCustomMenuItems(@Url String url, @Body MessengerInput<GetCustomMenuItemsInput> body);

    @POST
    Observable<MessangerOutput<GetListItemsOutput>> getListItems(@Url String url, @Body MessengerInput<GetListItemsInput> body);

    @POST
    Observable<MessangerOutput<GetListingOutput>> getListing(@Url String url, @Body MessengerInput<GetListingInput> body);

    @POST
    Observable<MessangerOutput<GetPlaySuggestedEpisodeOutput>> getPlaySuggestedEpisode(@Url String url, @Body MessengerInput<GetPlaySuggestedEpisodeInput> body);

    /**
     * This is the same output type that VodDataSource.getNextEpisodeInfo yields.
     * VodNextMediaViewModel reshapes it into GetNextMediaInfoOutput so both kinds of next item
     * reach the screen alike.
     */
    @POST
    Observable<MessangerOutput<GetNextEpisodeInfoOutput>> getNextEpisodeInfo(@Url String url, @Body MessengerInput<GetNextEpisodeInput> body);

    @POST
    Observable<MessangerOutput<GetNextMediaInfoOutput>> getNextMediaInfo(@Url String url, @Body MessengerInput<GetNextMediaInfoInput> body);

    /**
     * getPlayInfo and getPlayContentInfo are separate calls with separate inputs. On the
     * VodDataSource side, the second one takes a stream-info URL and a content id.
     */
    @POST
    Observable<MessangerOutput<GetPlayInfoOutput>> getPlayInfo(@Url String url, @Body MessengerInput<GetPlayInfoInput> body);

    @POST
    Observable<MessangerOutput<GetPlayContentInfoOutput>> getPlayContentInfo(@Url String url, @Body MessengerInput<GetPlayContentInfoInput> body);

    /**
     * The input type is SetCurrentPlayTimeInput, matching VodDataSource.setCurrentPlayTime, which
     * VodRepositoryImpl.setPlayPosition calls.
     */
    @POST
    Observable<MessangerOutput<Void>> setPlayPosition(@Url String url, @Body MessengerInput<SetCurrentPlayTimeInput> body);

    @POST
    Observable<MessangerOutput<Void>> setSessionPlayDuration(@Url String url, @Body MessengerInput<SetSessionPlayDurationInput> body);

    @POST
    Observable<MessangerOutput<Void>> viewCommercial(@Url String url, @Body MessengerInput<ViewCommercialInput> body);

    /** The older API: a plain body, credentials in the headers. */
    @POST
    Observable<GetLinkObjectOutput> getLinkObject(@Url String url, @HeaderMap Map<String, String> headers, @Body GetLinkObjectInput body);
}
